/*
 * Supplies SensorMovementMonitorFactory objects to Dagger: get() takes a Context from the held
 * provider and passes it to newInstance(), which calls the constructor, so each call yields a new
 * instance.
 */
package de.bellevan.nocturn.monitoring;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SensorMovementMonitorFactory_Factory implements Factory<SensorMovementMonitorFactory> {
  private final Provider<Context> contextProvider;

  public SensorMovementMonitorFactory_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SensorMovementMonitorFactory get() {
    return newInstance(contextProvider.get());
  }

  public static SensorMovementMonitorFactory_Factory create(Provider<Context> contextProvider) {
    return new SensorMovementMonitorFactory_Factory(contextProvider);
  }

  /**
   * Lets callers that already hold a Context build the object without a provider.
   */
  public static SensorMovementMonitorFactory newInstance(Context context) {
    return new SensorMovementMonitorFactory(context);
  }
}
