/*
 * Exposes KeyModule's constant true for RotationEditorViewModel as a Dagger Factory, and every
 * create() returns the same stateless instance.
 */
package de.bellevan.nocturn.calendar;

import dagger.internal.Factory;

public final class RotationEditorViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static RotationEditorViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Reusing one instance is possible because get() depends on nothing but a static call that
    // always yields true.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return RotationEditorViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final RotationEditorViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RotationEditorViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
