/*
 * Registers IoBrokerSettingsViewModel in Hilt's view-model map through two Dagger modules that
 * share one lazy class key. BindsModule binds the concrete view model as the ViewModel entry for
 * that key, and KeyModule adds a constant true marker under the same key.
 */
package de.bellevan.nocturn.iobroker;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class IoBrokerSettingsViewModel_HiltModules {
  private IoBrokerSettingsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(IoBrokerSettingsViewModel.class)
    public abstract ViewModel binds(IoBrokerSettingsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(IoBrokerSettingsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
