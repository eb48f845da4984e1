/*
 * Registers JobListViewModel in Hilt's view-model maps: BindsModule adds the injected instance
 * under its class key, and KeyModule adds a constant true under that same key.
 */
package de.bellevan.nocturn.calendar;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class JobListViewModel_HiltModules {
  private JobListViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(JobListViewModel.class)
    public abstract ViewModel binds(JobListViewModel jobListViewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(JobListViewModel.class)
    public static boolean provide() {
      // The value is a fixed marker, and only the entry's presence under the class key carries
      // information.
      return true;
    }
  }
}
