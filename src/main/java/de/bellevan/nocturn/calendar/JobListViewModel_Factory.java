/*
 * Builds JobListViewModel instances for Dagger: the factory keeps a CalendarRepository provider,
 * and each get() pulls a repository from it and hands it to the static newInstance, which calls
 * the constructor.
 */
package de.bellevan.nocturn.calendar;

import dagger.internal.Factory;

import de.bellevan.nocturn.data.repository.CalendarRepository;

import javax.inject.Provider;

public final class JobListViewModel_Factory implements Factory<JobListViewModel> {
  private final Provider<CalendarRepository> calendarRepositoryProvider;

  public JobListViewModel_Factory(Provider<CalendarRepository> calendarRepositoryProvider) {
    this.calendarRepositoryProvider = calendarRepositoryProvider;
  }

  @Override
  public JobListViewModel get() {
    // Each call makes a new view model, and whether the repository is shared between them is
    // decided by the provider's own scoping.
    return newInstance(calendarRepositoryProvider.get());
  }

  public static JobListViewModel_Factory create(
      Provider<CalendarRepository> calendarRepositoryProvider) {
    return new JobListViewModel_Factory(calendarRepositoryProvider);
  }

  public static JobListViewModel newInstance(CalendarRepository calendarRepository) {
    return new JobListViewModel(calendarRepository);
  }
}
