/*
 * Builds CombinedMovementMonitor for Dagger from a HealthConnectMovementMonitor and a
 * SensorMovementMonitorFactory. Both are held as Providers and resolved only when get() runs, the
 * health monitor first and then the sensor factory, and newInstance() passes them to the monitor's
 * constructor in that same order.
 */
package de.bellevan.nocturn.monitoring;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CombinedMovementMonitor_Factory implements Factory<CombinedMovementMonitor> {
  private final Provider<HealthConnectMovementMonitor> healthConnectMonitorProvider;

  private final Provider<SensorMovementMonitorFactory> sensorMonitorFactoryProvider;

  public CombinedMovementMonitor_Factory(
      Provider<HealthConnectMovementMonitor> healthConnectMonitorProvider,
      Provider<SensorMovementMonitorFactory> sensorMonitorFactoryProvider) {
    this.healthConnectMonitorProvider = healthConnectMonitorProvider;
    this.sensorMonitorFactoryProvider = sensorMonitorFactoryProvider;
  }

  @Override
  public CombinedMovementMonitor get() {
    // Resolution happens on every call, so a new combined monitor is built each time get() runs.
    return newInstance(healthConnectMonitorProvider.get(), sensorMonitorFactoryProvider.get());
  }

  public static CombinedMovementMonitor_Factory create(
      Provider<HealthConnectMovementMonitor> healthConnectMonitorProvider,
      Provider<SensorMovementMonitorFactory> sensorMonitorFactoryProvider) {
    return new CombinedMovementMonitor_Factory(healthConnectMonitorProvider, sensorMonitorFactoryProvider);
  }

  /**
   * Builds directly from instances the caller already holds, without going through providers.
   */
  public static CombinedMovementMonitor newInstance(
      HealthConnectMovementMonitor healthConnectMonitor,
      SensorMovementMonitorFactory sensorMonitorFactory) {
    return new CombinedMovementMonitor(healthConnectMonitor, sensorMonitorFactory);
  }
}
