/*
 * Builds CalendarDayViewModel objects for Dagger from four providers: the calendar, holiday and
 * contact-birthday repositories plus a SavedStateHandle. get resolves all four in that order and
 * passes them to newInstance, which calls the constructor with the same argument order. Nothing is
 * cached, so each view model gets its own set of lookups.
 */
package de.bellevan.nocturn.calendar;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import de.bellevan.nocturn.contacts.ContactBirthdayRepository;
import de.bellevan.nocturn.data.repository.CalendarRepository;
import de.bellevan.nocturn.holidays.HolidayRepository;

import javax.inject.Provider;

public final class CalendarDayViewModel_Factory implements Factory<CalendarDayViewModel> {
  /**
   * Source of the calendar data repository; this factory never caches it.
   */
  private final Provider<CalendarRepository> calendarRepositoryProvider;

  /**
   * Source of the holiday repository, the second constructor argument.
   */
  private final Provider<HolidayRepository> holidayRepositoryProvider;

  /**
   * Source of the contact birthday repository, passed third.
   */
  private final Provider<ContactBirthdayRepository> contactBirthdayRepositoryProvider;

  /**
   * Saved state is passed last. Its provider is asked again on every get, which lets each view
   * model receive the handle the provider supplies for that creation.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public CalendarDayViewModel_Factory(Provider<CalendarRepository> calendarRepositoryProvider,
      Provider<HolidayRepository> holidayRepositoryProvider,
      Provider<ContactBirthdayRepository> contactBirthdayRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.calendarRepositoryProvider = calendarRepositoryProvider;
    this.holidayRepositoryProvider = holidayRepositoryProvider;
    this.contactBirthdayRepositoryProvider = contactBirthdayRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public CalendarDayViewModel get() {
    // Four provider calls run left to right: calendar, holidays, birthdays, then saved state. An
    // exception from any provider stops construction before the constructor runs.
    return newInstance(calendarRepositoryProvider.get(), holidayRepositoryProvider.get(), contactBirthdayRepositoryProvider.get(), savedStateHandleProvider.get());
  }

  /**
   * Static factory method; it only wraps the providers and resolves none of them.
   */
  public static CalendarDayViewModel_Factory create(
      Provider<CalendarRepository> calendarRepositoryProvider,
      Provider<HolidayRepository> holidayRepositoryProvider,
      Provider<ContactBirthdayRepository> contactBirthdayRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new CalendarDayViewModel_Factory(calendarRepositoryProvider, holidayRepositoryProvider, contactBirthdayRepositoryProvider, savedStateHandleProvider);
  }

  /**
   * Direct construction from resolved dependencies; its parameter order must match the
   * CalendarDayViewModel constructor exactly, since Java would reject a mismatch only where the
   * types differ.
   */
  public static CalendarDayViewModel newInstance(CalendarRepository calendarRepository,
      HolidayRepository holidayRepository, ContactBirthdayRepository contactBirthdayRepository,
      SavedStateHandle savedStateHandle) {
    return new CalendarDayViewModel(calendarRepository, holidayRepository, contactBirthdayRepository, savedStateHandle);
  }
}
