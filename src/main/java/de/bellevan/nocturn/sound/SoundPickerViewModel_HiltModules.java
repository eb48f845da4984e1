/*
 * Registers SoundPickerViewModel under its class key in two maps. BindsModule maps the key to the
 * view model as a ViewModel, and KeyModule maps the same key to true.
 */
package de.bellevan.nocturn.sound;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SoundPickerViewModel_HiltModules {
  private SoundPickerViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SoundPickerViewModel.class)
    public abstract ViewModel binds(SoundPickerViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SoundPickerViewModel.class)
    public static boolean provide() {
      // Always true, so this entry's only information is its key.
      return true;
    }
  }
}
