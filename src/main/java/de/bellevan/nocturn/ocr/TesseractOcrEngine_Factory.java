/*
 * Creates TesseractOcrEngine objects for Dagger from a Context: get() pulls the Context from the
 * stored provider and passes it to newInstance(), which calls the engine's constructor, giving a
 * new engine per call.
 */
package de.bellevan.nocturn.ocr;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TesseractOcrEngine_Factory implements Factory<TesseractOcrEngine> {
  private final Provider<Context> contextProvider;

  public TesseractOcrEngine_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public TesseractOcrEngine get() {
    return newInstance(contextProvider.get());
  }

  public static TesseractOcrEngine_Factory create(Provider<Context> contextProvider) {
    return new TesseractOcrEngine_Factory(contextProvider);
  }

  public static TesseractOcrEngine newInstance(Context context) {
    return new TesseractOcrEngine(context);
  }
}
