/*
 * Declares the hook through which Dagger fills the injected fields of a
 * PostAlarmMonitoringService.
 */
package de.bellevan.nocturn.monitoring;

public interface PostAlarmMonitoringService_GeneratedInjector {
  void injectPostAlarmMonitoringService(PostAlarmMonitoringService postAlarmMonitoringService);
}
