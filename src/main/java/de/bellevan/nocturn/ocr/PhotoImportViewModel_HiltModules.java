/*
 * Adds PhotoImportViewModel to Hilt's view-model map with two Dagger modules that share one lazy
 * class key. BindsModule maps the key to the view model as a ViewModel, and KeyModule maps the
 * same key to a constant true.
 */
package de.bellevan.nocturn.ocr;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PhotoImportViewModel_HiltModules {
  private PhotoImportViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PhotoImportViewModel.class)
    public abstract ViewModel binds(PhotoImportViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PhotoImportViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
