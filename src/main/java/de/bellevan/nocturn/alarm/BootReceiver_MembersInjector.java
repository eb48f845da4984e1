/*
 * Fills five fields of a BootReceiver: the alarm repository and scheduler, the appointment DAO,
 * the appointment reminder scheduler and the shift wake-up alarm syncer. create or the constructor
 * stores one provider per field. injectMembers asks each provider for a value at call time and
 * writes it through a matching static setter. The setters can also be called on their own with
 * ready values, and none of them checks for null.
 */
package de.bellevan.nocturn.alarm;

import dagger.MembersInjector;

import de.bellevan.nocturn.calendar.AppointmentReminderScheduler;
import de.bellevan.nocturn.calendar.ShiftWakeupAlarmSyncer;
import de.bellevan.nocturn.data.db.AppointmentDao;
import de.bellevan.nocturn.data.repository.AlarmRepository;

import javax.inject.Provider;

public final class BootReceiver_MembersInjector implements MembersInjector<BootReceiver> {
  /**
   * There is one provider per injected field. Values are fetched only in injectMembers, so
   * building this injector resolves nothing.
   */
  private final Provider<AlarmRepository> alarmRepositoryProvider;

  private final Provider<AlarmScheduler> alarmSchedulerProvider;

  private final Provider<AppointmentDao> appointmentDaoProvider;

  private final Provider<AppointmentReminderScheduler> appointmentReminderSchedulerProvider;

  private final Provider<ShiftWakeupAlarmSyncer> shiftWakeupAlarmSyncerProvider;

  /**
   * No provider is null-checked here. A null one fails with a NullPointerException only when
   * injectMembers runs.
   */
  public BootReceiver_MembersInjector(Provider<AlarmRepository> alarmRepositoryProvider,
      Provider<AlarmScheduler> alarmSchedulerProvider,
      Provider<AppointmentDao> appointmentDaoProvider,
      Provider<AppointmentReminderScheduler> appointmentReminderSchedulerProvider,
      Provider<ShiftWakeupAlarmSyncer> shiftWakeupAlarmSyncerProvider) {
    this.alarmRepositoryProvider = alarmRepositoryProvider;
    this.alarmSchedulerProvider = alarmSchedulerProvider;
    this.appointmentDaoProvider = appointmentDaoProvider;
    this.appointmentReminderSchedulerProvider = appointmentReminderSchedulerProvider;
    this.shiftWakeupAlarmSyncerProvider = shiftWakeupAlarmSyncerProvider;
  }

  public static MembersInjector<BootReceiver> create(
      Provider<AlarmRepository> alarmRepositoryProvider,
      Provider<AlarmScheduler> alarmSchedulerProvider,
      Provider<AppointmentDao> appointmentDaoProvider,
      Provider<AppointmentReminderScheduler> appointmentReminderSchedulerProvider,
      Provider<ShiftWakeupAlarmSyncer> shiftWakeupAlarmSyncerProvider) {
    return new BootReceiver_MembersInjector(alarmRepositoryProvider, alarmSchedulerProvider, appointmentDaoProvider, appointmentReminderSchedulerProvider, shiftWakeupAlarmSyncerProvider);
  }

  @Override
  public void injectMembers(BootReceiver instance) {
    // Providers are resolved and assigned one at a time in this order. If a later provider throws,
    // the fields already set stay set and the rest keep their previous values.
    injectAlarmRepository(instance, alarmRepositoryProvider.get());
    injectAlarmScheduler(instance, alarmSchedulerProvider.get());
    injectAppointmentDao(instance, appointmentDaoProvider.get());
    injectAppointmentReminderScheduler(instance, appointmentReminderSchedulerProvider.get());
    injectShiftWakeupAlarmSyncer(instance, shiftWakeupAlarmSyncerProvider.get());
  }

  /**
   * Each setter writes the field directly, so the receiver's fields must stay non-private for this
   * class to compile.
   */
  public static void injectAlarmRepository(BootReceiver instance,
      AlarmRepository alarmRepository) {
    instance.alarmRepository = alarmRepository;
  }

  public static void injectAlarmScheduler(BootReceiver instance, AlarmScheduler alarmScheduler) {
    instance.alarmScheduler = alarmScheduler;
  }

  public static void injectAppointmentDao(BootReceiver instance, AppointmentDao appointmentDao) {
    instance.appointmentDao = appointmentDao;
  }

  public static void injectAppointmentReminderScheduler(BootReceiver instance,
      AppointmentReminderScheduler appointmentReminderScheduler) {
    instance.appointmentReminderScheduler = appointmentReminderScheduler;
  }

  public static void injectShiftWakeupAlarmSyncer(BootReceiver instance,
      ShiftWakeupAlarmSyncer shiftWakeupAlarmSyncer) {
    instance.shiftWakeupAlarmSyncer = shiftWakeupAlarmSyncer;
  }
}
