/*
 * Builds AddTaskViewModel objects for Dagger: get pulls a CalendarRepository from the stored
 * provider and passes it to newInstance, which runs the constructor.
 */
package de.bellevan.nocturn.calendar;

import dagger.internal.Factory;

import de.bellevan.nocturn.data.repository.CalendarRepository;

import javax.inject.Provider;

public final class AddTaskViewModel_Factory implements Factory<AddTaskViewModel> {
  /**
   * Queried on each get call, so the factory itself never caches the repository.
   */
  private final Provider<CalendarRepository> calendarRepositoryProvider;

  public AddTaskViewModel_Factory(Provider<CalendarRepository> calendarRepositoryProvider) {
    this.calendarRepositoryProvider = calendarRepositoryProvider;
  }

  @Override
  public AddTaskViewModel get() {
    return newInstance(calendarRepositoryProvider.get());
  }

  public static AddTaskViewModel_Factory create(
      Provider<CalendarRepository> calendarRepositoryProvider) {
    return new AddTaskViewModel_Factory(calendarRepositoryProvider);
  }

  /**
   * Direct construction path shared with get; it keeps the constructor call in one place when
   * parameters change.
   */
  public static AddTaskViewModel newInstance(CalendarRepository calendarRepository) {
    return new AddTaskViewModel(calendarRepository);
  }
}
