/*
 * Supplies KeyModule's true marker as a Factory<Boolean>. It holds no state, so create returns one
 * shared instance, and get forwards to the static provide.
 */
package de.bellevan.nocturn.calendar;

import dagger.internal.Factory;

public final class JobDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static JobDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return JobDetailViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is built when create first reads it, which gives lazy, thread-safe singleton creation
   * through class initialisation.
   */
  private static final class InstanceHolder {
    private static final JobDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new JobDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
