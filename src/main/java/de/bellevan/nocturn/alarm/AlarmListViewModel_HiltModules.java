/*
 * Holds two Dagger modules that register AlarmListViewModel in Hilt's view-model maps, both lazily
 * keyed by the class. One binds the instance as a ViewModel; the other records a true marker under
 * the same key.
 */
package de.bellevan.nocturn.alarm;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AlarmListViewModel_HiltModules {
  private AlarmListViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AlarmListViewModel.class)
    public abstract ViewModel binds(AlarmListViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AlarmListViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
