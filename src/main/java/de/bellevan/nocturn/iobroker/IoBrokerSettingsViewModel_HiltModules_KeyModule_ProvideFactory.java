/*
 * Exposes KeyModule.provide() as a Dagger Factory<Boolean>; get() boxes its primitive result,
 * which is always true. create() returns one shared instance kept in a nested holder class that is
 * initialized on first use.
 */
package de.bellevan.nocturn.iobroker;

import dagger.internal.Factory;

public final class IoBrokerSettingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static IoBrokerSettingsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return IoBrokerSettingsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final IoBrokerSettingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new IoBrokerSettingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
