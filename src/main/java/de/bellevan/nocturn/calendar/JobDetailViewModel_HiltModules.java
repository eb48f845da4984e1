/*
 * Registers JobDetailViewModel in Hilt's view-model maps. BindsModule maps the class key to the
 * view model as a ViewModel, and KeyModule maps the same key to true, marking the class as
 * injectable.
 */
package de.bellevan.nocturn.calendar;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class JobDetailViewModel_HiltModules {
  private JobDetailViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds the concrete type as ViewModel under the class key that KeyModule shares.
     */
    @Binds
    @IntoMap
    @LazyClassKey(JobDetailViewModel.class)
    public abstract ViewModel binds(JobDetailViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value is a fixed marker; only its presence under the key matters.
     */
    @Provides
    @IntoMap
    @LazyClassKey(JobDetailViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
