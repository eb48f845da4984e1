/*
 * Provides KeyModule's true marker through the Factory interface. Because it carries no state,
 * create returns a single shared instance, and get and provide both end in KeyModule.provide.
 */
package de.bellevan.nocturn.calendar;

import dagger.internal.Factory;

public final class AddShiftEntryViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AddShiftEntryViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AddShiftEntryViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM builds INSTANCE the first time create touches this class, which makes the singleton
   * lazy and thread-safe without locking.
   */
  private static final class InstanceHolder {
    private static final AddShiftEntryViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AddShiftEntryViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
