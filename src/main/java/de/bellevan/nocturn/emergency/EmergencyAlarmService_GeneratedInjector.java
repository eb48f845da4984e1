/*
 * Declares one method that fills an EmergencyAlarmService's injected dependencies.
 */
package de.bellevan.nocturn.emergency;

public interface EmergencyAlarmService_GeneratedInjector {
  void injectEmergencyAlarmService(EmergencyAlarmService emergencyAlarmService);
}
