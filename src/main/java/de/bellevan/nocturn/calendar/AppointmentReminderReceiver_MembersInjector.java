/*
 * Fills the appointmentDao field of an AppointmentReminderReceiver after the receiver has been
 * created. injectMembers pulls a DAO from the provider and hands it to the static
 * injectAppointmentDao, which assigns the field directly.
 */
package de.bellevan.nocturn.calendar;

import dagger.MembersInjector;

import de.bellevan.nocturn.data.db.AppointmentDao;

import javax.inject.Provider;

public final class AppointmentReminderReceiver_MembersInjector implements MembersInjector<AppointmentReminderReceiver> {
  /**
   * Read on each injectMembers call, so every receiver instance gets the provider's current DAO.
   */
  private final Provider<AppointmentDao> appointmentDaoProvider;

  public AppointmentReminderReceiver_MembersInjector(
      Provider<AppointmentDao> appointmentDaoProvider) {
    this.appointmentDaoProvider = appointmentDaoProvider;
  }

  public static MembersInjector<AppointmentReminderReceiver> create(
      Provider<AppointmentDao> appointmentDaoProvider) {
    return new AppointmentReminderReceiver_MembersInjector(appointmentDaoProvider);
  }

  /**
   * The receiver's field stays unset until this runs, so the receiver cannot use the DAO before
   * injection.
   */
  @Override
  public void injectMembers(AppointmentReminderReceiver instance) {
    injectAppointmentDao(instance, appointmentDaoProvider.get());
  }

  /**
   * Assigns the field directly, so appointmentDao must be neither private nor final.
   */
  public static void injectAppointmentDao(AppointmentReminderReceiver instance,
      AppointmentDao appointmentDao) {
    instance.appointmentDao = appointmentDao;
  }
}
