/*
 * Registers AddShiftEntryViewModel for Hilt's view-model maps. BindsModule contributes the
 * instance as a ViewModel under its class key, and KeyModule contributes a true marker under the
 * same key so Hilt treats the class as injectable.
 */
package de.bellevan.nocturn.calendar;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AddShiftEntryViewModel_HiltModules {
  private AddShiftEntryViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Exposes the concrete view model as ViewModel; the class key must stay identical to
     * KeyModule's.
     */
    @Binds
    @IntoMap
    @LazyClassKey(AddShiftEntryViewModel.class)
    public abstract ViewModel binds(AddShiftEntryViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Constant true; only the key's presence in the Boolean map matters.
     */
    @Provides
    @IntoMap
    @LazyClassKey(AddShiftEntryViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
