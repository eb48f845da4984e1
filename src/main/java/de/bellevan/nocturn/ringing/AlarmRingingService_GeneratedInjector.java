/*
 * Declares the one hook that fills an AlarmRingingService's fields from the dependency graph.
 */
package de.bellevan.nocturn.ringing;

public interface AlarmRingingService_GeneratedInjector {
  void injectAlarmRingingService(AlarmRingingService alarmRingingService);
}
