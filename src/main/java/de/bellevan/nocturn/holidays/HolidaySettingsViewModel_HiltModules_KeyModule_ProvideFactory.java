/*
 * Wraps HolidaySettingsViewModel_HiltModules.KeyModule.provide as a Dagger Factory, and get
 * returns its true value boxed.
 */
package de.bellevan.nocturn.holidays;

import dagger.internal.Factory;

public final class HolidaySettingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  /**
   * Always returns the same holder instance, which has no fields.
   */
  public static HolidaySettingsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return HolidaySettingsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final HolidaySettingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new HolidaySettingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
