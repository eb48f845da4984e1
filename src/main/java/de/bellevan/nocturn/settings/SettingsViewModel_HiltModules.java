/*
 * Registers SettingsViewModel under its class key in two maps. BindsModule maps the key to the
 * view model, typed as a ViewModel, and KeyModule maps the same key to true.
 */
package de.bellevan.nocturn.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SettingsViewModel_HiltModules {
  private SettingsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SettingsViewModel.class)
    public abstract ViewModel binds(SettingsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SettingsViewModel.class)
    public static boolean provide() {
      // The value is constant, so the entry carries its meaning through its key alone.
      return true;
    }
  }
}
