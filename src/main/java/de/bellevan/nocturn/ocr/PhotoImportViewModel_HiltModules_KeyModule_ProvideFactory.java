/*
 * Wraps KeyModule.provide() as a Factory<Boolean>; get() boxes its true result. create() hands
 * back a single instance, built when the nested holder class first loads.
 */
package de.bellevan.nocturn.ocr;

import dagger.internal.Factory;

public final class PhotoImportViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PhotoImportViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PhotoImportViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final PhotoImportViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PhotoImportViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
