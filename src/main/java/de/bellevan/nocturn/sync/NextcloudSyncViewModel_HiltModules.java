/*
 * Registers NextcloudSyncViewModel with Hilt's view model maps. BindsModule puts the concrete view
 * model into a ViewModel map under its class key, and KeyModule adds a matching boolean entry
 * under the same class key.
 */
package de.bellevan.nocturn.sync;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class NextcloudSyncViewModel_HiltModules {
  private NextcloudSyncViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(NextcloudSyncViewModel.class)
    public abstract ViewModel binds(NextcloudSyncViewModel viewModel);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(NextcloudSyncViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
