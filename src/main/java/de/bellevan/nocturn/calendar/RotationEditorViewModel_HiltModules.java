/*
 * Registers RotationEditorViewModel in Hilt's view-model maps: BindsModule adds the injected
 * instance under its class key, and KeyModule adds a constant true under that same key.
 */
package de.bellevan.nocturn.calendar;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class RotationEditorViewModel_HiltModules {
  private RotationEditorViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(RotationEditorViewModel.class)
    public abstract ViewModel binds(RotationEditorViewModel rotationEditorViewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(RotationEditorViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
