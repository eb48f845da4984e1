/*
 * Creates AlarmScheduler objects from an Android Context and a WakeWindowResolver. Each is
 * resolved from its provider on every get() call and passed to newInstance. Nothing is cached, so
 * each get() returns a new scheduler.
 */
package de.bellevan.nocturn.alarm;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AlarmScheduler_Factory implements Factory<AlarmScheduler> {
  private final Provider<Context> contextProvider;

  private final Provider<WakeWindowResolver> wakeWindowResolverProvider;

  public AlarmScheduler_Factory(Provider<Context> contextProvider,
      Provider<WakeWindowResolver> wakeWindowResolverProvider) {
    this.contextProvider = contextProvider;
    this.wakeWindowResolverProvider = wakeWindowResolverProvider;
  }

  @Override
  public AlarmScheduler get() {
    // The context is resolved before the resolver. If either provider throws, no scheduler is
    // built.
    return newInstance(contextProvider.get(), wakeWindowResolverProvider.get());
  }

  public static AlarmScheduler_Factory create(Provider<Context> contextProvider,
      Provider<WakeWindowResolver> wakeWindowResolverProvider) {
    return new AlarmScheduler_Factory(contextProvider, wakeWindowResolverProvider);
  }

  public static AlarmScheduler newInstance(Context context,
      WakeWindowResolver wakeWindowResolver) {
    return new AlarmScheduler(context, wakeWindowResolver);
  }
}
