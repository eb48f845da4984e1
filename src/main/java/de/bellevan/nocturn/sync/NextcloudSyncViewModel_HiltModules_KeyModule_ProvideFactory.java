/*
 * Exposes the KeyModule boolean for NextcloudSyncViewModel as a Factory<Boolean>, held as a single
 * instance created on first access.
 */
package de.bellevan.nocturn.sync;

import dagger.internal.Factory;

public final class NextcloudSyncViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the primitive returned by provide(); the value is always true because KeyModule
    // returns a constant.
    return provide();
  }

  public static NextcloudSyncViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return NextcloudSyncViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final NextcloudSyncViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new NextcloudSyncViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
