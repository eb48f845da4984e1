/*
 * Builds CalendarExportRepository instances for Dagger from a calendar repository provider and a
 * holiday repository provider. get resolves both providers on every call and passes the results to
 * newInstance, so each call yields a new repository unless a caller caches it. create only wraps
 * the providers and resolves nothing.
 */
package de.bellevan.nocturn.export;

import dagger.internal.Factory;

import de.bellevan.nocturn.data.repository.CalendarRepository;
import de.bellevan.nocturn.holidays.HolidayRepository;

import javax.inject.Provider;

public final class CalendarExportRepository_Factory implements Factory<CalendarExportRepository> {
  private final Provider<CalendarRepository> calendarRepositoryProvider;

  private final Provider<HolidayRepository> holidayRepositoryProvider;

  public CalendarExportRepository_Factory(
      Provider<CalendarRepository> calendarRepositoryProvider,
      Provider<HolidayRepository> holidayRepositoryProvider) {
    this.calendarRepositoryProvider = calendarRepositoryProvider;
    this.holidayRepositoryProvider = holidayRepositoryProvider;
  }

  @Override
  public CalendarExportRepository get() {
    return newInstance(calendarRepositoryProvider.get(), holidayRepositoryProvider.get());
  }

  public static CalendarExportRepository_Factory create(
      Provider<CalendarRepository> calendarRepositoryProvider,
      Provider<HolidayRepository> holidayRepositoryProvider) {
    return new CalendarExportRepository_Factory(calendarRepositoryProvider, holidayRepositoryProvider);
  }

  /**
   * Takes dependencies that are already resolved, so a repository can be built without any
   * providers.
   */
  public static CalendarExportRepository newInstance(CalendarRepository calendarRepository,
      HolidayRepository holidayRepository) {
    return new CalendarExportRepository(calendarRepository, holidayRepository);
  }
}
