/*
 * Supplies KeyModule's true marker as a Factory<Boolean>. The factory holds no state, so create
 * hands out one shared instance, and get forwards to the static provide.
 */
package de.bellevan.nocturn.calendar;

import dagger.internal.Factory;

public final class AddAppointmentViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AddAppointmentViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AddAppointmentViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is initialised only when create first reads INSTANCE, which gives a lazy
   * singleton through the JVM's thread-safe class initialisation.
   */
  private static final class InstanceHolder {
    private static final AddAppointmentViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AddAppointmentViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
