/*
 * Returns KeyModule's true marker through the Factory interface. Being stateless, it is shared:
 * create always returns the single holder instance, and get delegates to the static provide.
 */
package de.bellevan.nocturn.calendar;

import dagger.internal.Factory;

public final class CalendarMonthViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CalendarMonthViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CalendarMonthViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initialises INSTANCE on first access from create, which makes the singleton lazy and
   * thread-safe.
   */
  private static final class InstanceHolder {
    private static final CalendarMonthViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CalendarMonthViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
