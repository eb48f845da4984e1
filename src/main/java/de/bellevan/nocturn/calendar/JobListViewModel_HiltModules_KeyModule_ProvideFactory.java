/*
 * Exposes KeyModule's constant true as a Dagger Factory; the factory holds no state, so create()
 * hands out one shared instance.
 */
package de.bellevan.nocturn.calendar;

import dagger.internal.Factory;

public final class JobListViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static JobListViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return JobListViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * The JVM builds this on first access to InstanceHolder, and class initialisation makes that
     * lazy creation thread-safe without locks.
     */
    private static final JobListViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new JobListViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
