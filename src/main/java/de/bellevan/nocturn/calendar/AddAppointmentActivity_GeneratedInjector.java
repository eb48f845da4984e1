/*
 * Lets the injection component supply an AddAppointmentActivity's dependencies through one method.
 */
package de.bellevan.nocturn.calendar;

public interface AddAppointmentActivity_GeneratedInjector {
  void injectAddAppointmentActivity(AddAppointmentActivity addAppointmentActivity);
}
