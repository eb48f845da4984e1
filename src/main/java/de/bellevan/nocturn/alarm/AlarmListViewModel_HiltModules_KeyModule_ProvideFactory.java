/*
 * Supplies KeyModule's true marker to Dagger as a Boolean, with get() boxing the result of
 * provide().
 */
package de.bellevan.nocturn.alarm;

import dagger.internal.Factory;

public final class AlarmListViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AlarmListViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AlarmListViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initialises this holder only on the first create() call, and class initialisation
   * makes that lazy single instance thread safe.
   */
  private static final class InstanceHolder {
    private static final AlarmListViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AlarmListViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
