/*
 * Builds ShiftWakeupAlarmSyncer instances for Dagger from five providers: the shift,
 * calendar-entry and manual-shift-entry DAOs, the alarm repository and the alarm scheduler. The
 * constructor only stores the providers, so no dependency is created until get() runs. Each get()
 * then draws one value from every provider and passes the five values to newInstance, which calls
 * the syncer's constructor.
 */
package de.bellevan.nocturn.calendar;

import dagger.internal.Factory;

import de.bellevan.nocturn.alarm.AlarmScheduler;
import de.bellevan.nocturn.data.db.CalendarEntryDao;
import de.bellevan.nocturn.data.db.ManualShiftEntryDao;
import de.bellevan.nocturn.data.db.ShiftDao;
import de.bellevan.nocturn.data.repository.AlarmRepository;

import javax.inject.Provider;

public final class ShiftWakeupAlarmSyncer_Factory implements Factory<ShiftWakeupAlarmSyncer> {
  private final Provider<ShiftDao> shiftDaoProvider;

  private final Provider<CalendarEntryDao> calendarEntryDaoProvider;

  private final Provider<ManualShiftEntryDao> manualShiftEntryDaoProvider;

  private final Provider<AlarmRepository> alarmRepositoryProvider;

  private final Provider<AlarmScheduler> alarmSchedulerProvider;

  public ShiftWakeupAlarmSyncer_Factory(Provider<ShiftDao> shiftDaoProvider,
      Provider<CalendarEntryDao> calendarEntryDaoProvider,
      Provider<ManualShiftEntryDao> manualShiftEntryDaoProvider,
      Provider<AlarmRepository> alarmRepositoryProvider,
      Provider<AlarmScheduler> alarmSchedulerProvider) {
    this.shiftDaoProvider = shiftDaoProvider;
    this.calendarEntryDaoProvider = calendarEntryDaoProvider;
    this.manualShiftEntryDaoProvider = manualShiftEntryDaoProvider;
    this.alarmRepositoryProvider = alarmRepositoryProvider;
    this.alarmSchedulerProvider = alarmSchedulerProvider;
  }

  @Override
  public ShiftWakeupAlarmSyncer get() {
    // Java evaluates these provider calls left to right, so dependencies are built in constructor
    // order, and if any provider throws, the call ends before a syncer exists.
    return newInstance(shiftDaoProvider.get(), calendarEntryDaoProvider.get(), manualShiftEntryDaoProvider.get(), alarmRepositoryProvider.get(), alarmSchedulerProvider.get());
  }

  public static ShiftWakeupAlarmSyncer_Factory create(Provider<ShiftDao> shiftDaoProvider,
      Provider<CalendarEntryDao> calendarEntryDaoProvider,
      Provider<ManualShiftEntryDao> manualShiftEntryDaoProvider,
      Provider<AlarmRepository> alarmRepositoryProvider,
      Provider<AlarmScheduler> alarmSchedulerProvider) {
    return new ShiftWakeupAlarmSyncer_Factory(shiftDaoProvider, calendarEntryDaoProvider, manualShiftEntryDaoProvider, alarmRepositoryProvider, alarmSchedulerProvider);
  }

  /**
   * Each of the five parameters has a distinct type, so swapping two arguments fails to compile
   * instead of wiring the wrong DAO.
   */
  public static ShiftWakeupAlarmSyncer newInstance(ShiftDao shiftDao,
      CalendarEntryDao calendarEntryDao, ManualShiftEntryDao manualShiftEntryDao,
      AlarmRepository alarmRepository, AlarmScheduler alarmScheduler) {
    return new ShiftWakeupAlarmSyncer(shiftDao, calendarEntryDao, manualShiftEntryDao, alarmRepository, alarmScheduler);
  }
}
