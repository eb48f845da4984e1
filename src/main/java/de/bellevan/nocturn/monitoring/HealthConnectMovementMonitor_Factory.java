/*
 * Provides HealthConnectMovementMonitor objects to Dagger; the only input is a Context, which
 * get() pulls from its provider and passes to newInstance(), which calls the monitor's
 * constructor.
 */
package de.bellevan.nocturn.monitoring;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HealthConnectMovementMonitor_Factory implements Factory<HealthConnectMovementMonitor> {
  private final Provider<Context> contextProvider;

  public HealthConnectMovementMonitor_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public HealthConnectMovementMonitor get() {
    return newInstance(contextProvider.get());
  }

  /**
   * Each create() call returns a new factory wrapping the given provider.
   */
  public static HealthConnectMovementMonitor_Factory create(Provider<Context> contextProvider) {
    return new HealthConnectMovementMonitor_Factory(contextProvider);
  }

  public static HealthConnectMovementMonitor newInstance(Context context) {
    return new HealthConnectMovementMonitor(context);
  }
}
