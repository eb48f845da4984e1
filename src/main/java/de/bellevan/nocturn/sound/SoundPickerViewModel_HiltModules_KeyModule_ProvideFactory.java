/*
 * Supplies the constant from SoundPickerViewModel_HiltModules.KeyModule, boxed as a Boolean,
 * through a single shared factory instance. The factory holds no state, so every caller of create
 * gets the same object.
 */
package de.bellevan.nocturn.sound;

import dagger.internal.Factory;

public final class SoundPickerViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SoundPickerViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SoundPickerViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class creates INSTANCE only when create first reads it, and JVM class
   * initialisation makes that lazy and thread-safe.
   */
  private static final class InstanceHolder {
    private static final SoundPickerViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SoundPickerViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
