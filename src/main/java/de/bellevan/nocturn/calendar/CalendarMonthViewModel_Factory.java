/*
 * Builds CalendarMonthViewModel objects for Dagger from five providers: a Context, the calendar,
 * holiday and contact-birthday repositories, and a ShiftWakeupAlarmSyncer. get resolves all five
 * in that order on every call and passes them to newInstance, which calls the constructor with the
 * same order. Nothing is cached here, so each view model is built from the providers' current
 * results.
 */
package de.bellevan.nocturn.calendar;

import android.content.Context;

import dagger.internal.Factory;

import de.bellevan.nocturn.contacts.ContactBirthdayRepository;
import de.bellevan.nocturn.data.repository.CalendarRepository;
import de.bellevan.nocturn.holidays.HolidayRepository;

import javax.inject.Provider;

public final class CalendarMonthViewModel_Factory implements Factory<CalendarMonthViewModel> {
  /**
   * Context passed as the first constructor argument; the kind of Context is up to the provider.
   */
  private final Provider<Context> contextProvider;

  /**
   * Source of the calendar data repository, second argument.
   */
  private final Provider<CalendarRepository> calendarRepositoryProvider;

  /**
   * Source of the holiday repository, third argument.
   */
  private final Provider<HolidayRepository> holidayRepositoryProvider;

  /**
   * Source of the contact birthday repository, fourth argument.
   */
  private final Provider<ContactBirthdayRepository> contactBirthdayRepositoryProvider;

  /**
   * Source of the shift wakeup alarm syncer, which is passed last. The same provider type feeds
   * AddShiftEntryViewModel and JobDetailViewModel, but whether they share one instance depends on
   * the provider.
   */
  private final Provider<ShiftWakeupAlarmSyncer> shiftWakeupAlarmSyncerProvider;

  public CalendarMonthViewModel_Factory(Provider<Context> contextProvider,
      Provider<CalendarRepository> calendarRepositoryProvider,
      Provider<HolidayRepository> holidayRepositoryProvider,
      Provider<ContactBirthdayRepository> contactBirthdayRepositoryProvider,
      Provider<ShiftWakeupAlarmSyncer> shiftWakeupAlarmSyncerProvider) {
    this.contextProvider = contextProvider;
    this.calendarRepositoryProvider = calendarRepositoryProvider;
    this.holidayRepositoryProvider = holidayRepositoryProvider;
    this.contactBirthdayRepositoryProvider = contactBirthdayRepositoryProvider;
    this.shiftWakeupAlarmSyncerProvider = shiftWakeupAlarmSyncerProvider;
  }

  @Override
  public CalendarMonthViewModel get() {
    // Five provider calls run left to right, from context to syncer. A failure in any of them
    // leaves no view model, because the constructor runs only after all five return.
    return newInstance(contextProvider.get(), calendarRepositoryProvider.get(), holidayRepositoryProvider.get(), contactBirthdayRepositoryProvider.get(), shiftWakeupAlarmSyncerProvider.get());
  }

  /**
   * Static factory method that only wraps the five providers; none of them is resolved until get
   * runs.
   */
  public static CalendarMonthViewModel_Factory create(Provider<Context> contextProvider,
      Provider<CalendarRepository> calendarRepositoryProvider,
      Provider<HolidayRepository> holidayRepositoryProvider,
      Provider<ContactBirthdayRepository> contactBirthdayRepositoryProvider,
      Provider<ShiftWakeupAlarmSyncer> shiftWakeupAlarmSyncerProvider) {
    return new CalendarMonthViewModel_Factory(contextProvider, calendarRepositoryProvider, holidayRepositoryProvider, contactBirthdayRepositoryProvider, shiftWakeupAlarmSyncerProvider);
  }

  /**
   * Direct construction path; its parameter order must match the CalendarMonthViewModel
   * constructor, since three of the arguments are distinct repository types and only a type
   * mismatch would be caught at compile time.
   */
  public static CalendarMonthViewModel newInstance(Context context,
      CalendarRepository calendarRepository, HolidayRepository holidayRepository,
      ContactBirthdayRepository contactBirthdayRepository,
      ShiftWakeupAlarmSyncer shiftWakeupAlarmSyncer) {
    return new CalendarMonthViewModel(context, calendarRepository, holidayRepository, contactBirthdayRepository, shiftWakeupAlarmSyncer);
  }
}
