/*
 * Exposes KeyModule's true marker as a Factory<Boolean>. Since it is stateless, create returns one
 * shared instance, and get and provide both end in KeyModule.provide.
 */
package de.bellevan.nocturn.calendar;

import dagger.internal.Factory;

public final class CalendarDayViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CalendarDayViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CalendarDayViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM creates INSTANCE on the first call to create, which gives a lazy singleton through
   * thread-safe class initialisation.
   */
  private static final class InstanceHolder {
    private static final CalendarDayViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CalendarDayViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
