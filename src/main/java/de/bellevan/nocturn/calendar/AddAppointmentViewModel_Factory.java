/*
 * Builds AddAppointmentViewModel objects for Dagger: get asks the held provider for a
 * CalendarRepository and passes it to newInstance, which calls the view model's constructor.
 */
package de.bellevan.nocturn.calendar;

import dagger.internal.Factory;

import de.bellevan.nocturn.data.repository.CalendarRepository;

import javax.inject.Provider;

public final class AddAppointmentViewModel_Factory implements Factory<AddAppointmentViewModel> {
  /**
   * Read on every get call, so each new view model receives whatever repository this provider
   * returns at that moment.
   */
  private final Provider<CalendarRepository> calendarRepositoryProvider;

  public AddAppointmentViewModel_Factory(Provider<CalendarRepository> calendarRepositoryProvider) {
    this.calendarRepositoryProvider = calendarRepositoryProvider;
  }

  @Override
  public AddAppointmentViewModel get() {
    return newInstance(calendarRepositoryProvider.get());
  }

  public static AddAppointmentViewModel_Factory create(
      Provider<CalendarRepository> calendarRepositoryProvider) {
    return new AddAppointmentViewModel_Factory(calendarRepositoryProvider);
  }

  /**
   * Static construction path that needs no provider; get delegates here, so any change to the
   * constructor's parameters must be mirrored in both places.
   */
  public static AddAppointmentViewModel newInstance(CalendarRepository calendarRepository) {
    return new AddAppointmentViewModel(calendarRepository);
  }
}
