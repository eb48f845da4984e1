/*
 * Registers HolidaySettingsViewModel with Dagger's class-keyed maps in two modules. BindsModule
 * maps the class to the view model as a ViewModel, and KeyModule maps the same class to true.
 */
package de.bellevan.nocturn.holidays;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class HolidaySettingsViewModel_HiltModules {
  private HolidaySettingsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(HolidaySettingsViewModel.class)
    public abstract ViewModel binds(HolidaySettingsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The constant true only records that the key exists; the value itself carries no data.
     */
    @Provides
    @IntoMap
    @LazyClassKey(HolidaySettingsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
