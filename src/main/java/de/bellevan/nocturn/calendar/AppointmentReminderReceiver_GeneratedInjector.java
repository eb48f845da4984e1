/*
 * Lets the injection component fill an AppointmentReminderReceiver's fields through one method.
 */
package de.bellevan.nocturn.calendar;

public interface AppointmentReminderReceiver_GeneratedInjector {
  void injectAppointmentReminderReceiver(AppointmentReminderReceiver appointmentReminderReceiver);
}
