/*
 * Sets a CalendarWidgetProvider's calendarRepository field as a Dagger MembersInjector. create
 * wraps the given Provider, and injectMembers then passes a value from it to the static setter.
 */
package de.bellevan.nocturn.widget;

import dagger.MembersInjector;

import de.bellevan.nocturn.data.repository.CalendarRepository;

import javax.inject.Provider;

public final class CalendarWidgetProvider_MembersInjector implements MembersInjector<CalendarWidgetProvider> {
  private final Provider<CalendarRepository> calendarRepositoryProvider;

  public CalendarWidgetProvider_MembersInjector(
      Provider<CalendarRepository> calendarRepositoryProvider) {
    this.calendarRepositoryProvider = calendarRepositoryProvider;
  }

  public static MembersInjector<CalendarWidgetProvider> create(
      Provider<CalendarRepository> calendarRepositoryProvider) {
    return new CalendarWidgetProvider_MembersInjector(calendarRepositoryProvider);
  }

  @Override
  public void injectMembers(CalendarWidgetProvider instance) {
    // Requests a repository from the provider on each call, so repeated injections use whatever
    // the provider returns at that time.
    injectCalendarRepository(instance, calendarRepositoryProvider.get());
  }

  public static void injectCalendarRepository(CalendarWidgetProvider instance,
      CalendarRepository calendarRepository) {
    // Writes the field directly, so calendarRepository must not be private in
    // CalendarWidgetProvider.
    instance.calendarRepository = calendarRepository;
  }
}
