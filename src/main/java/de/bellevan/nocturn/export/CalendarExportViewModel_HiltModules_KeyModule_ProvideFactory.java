/*
 * Exposes the KeyModule's constant true through Dagger's Factory interface as a single shared
 * instance.
 */
package de.bellevan.nocturn.export;

import dagger.internal.Factory;

public final class CalendarExportViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CalendarExportViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CalendarExportViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class defers creating the single instance until create is first called, relying on
   * lazy class initialization.
   */
  private static final class InstanceHolder {
    private static final CalendarExportViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CalendarExportViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
