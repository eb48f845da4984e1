/*
 * Builds a new SoundRepository from a Context on every get call. The Context is drawn from the
 * stored provider at that moment.
 */
package de.bellevan.nocturn.sound;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SoundRepository_Factory implements Factory<SoundRepository> {
  private final Provider<Context> contextProvider;

  public SoundRepository_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SoundRepository get() {
    // The provider is asked again on every call, and the object it returns goes straight into the
    // constructor.
    return newInstance(contextProvider.get());
  }

  public static SoundRepository_Factory create(Provider<Context> contextProvider) {
    return new SoundRepository_Factory(contextProvider);
  }

  public static SoundRepository newInstance(Context context) {
    return new SoundRepository(context);
  }
}
