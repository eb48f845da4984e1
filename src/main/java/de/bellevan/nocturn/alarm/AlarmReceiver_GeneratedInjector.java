/*
 * Declares a single method that injects an AlarmReceiver's fields.
 */
package de.bellevan.nocturn.alarm;

public interface AlarmReceiver_GeneratedInjector {
  void injectAlarmReceiver(AlarmReceiver alarmReceiver);
}
