/*
 * Fills a ClockWidgetProvider's weatherRepository and calendarRepository fields as a Dagger
 * MembersInjector. create or the constructor stores one Provider per field. injectMembers requests
 * one value from each provider and passes it to the matching static setter. Either setter can also
 * be called alone with a ready value.
 */
package de.bellevan.nocturn.widget;

import dagger.MembersInjector;

import de.bellevan.nocturn.data.repository.CalendarRepository;
import de.bellevan.nocturn.weather.WeatherRepository;

import javax.inject.Provider;

public final class ClockWidgetProvider_MembersInjector implements MembersInjector<ClockWidgetProvider> {
  private final Provider<WeatherRepository> weatherRepositoryProvider;

  private final Provider<CalendarRepository> calendarRepositoryProvider;

  public ClockWidgetProvider_MembersInjector(
      Provider<WeatherRepository> weatherRepositoryProvider,
      Provider<CalendarRepository> calendarRepositoryProvider) {
    this.weatherRepositoryProvider = weatherRepositoryProvider;
    this.calendarRepositoryProvider = calendarRepositoryProvider;
  }

  public static MembersInjector<ClockWidgetProvider> create(
      Provider<WeatherRepository> weatherRepositoryProvider,
      Provider<CalendarRepository> calendarRepositoryProvider) {
    return new ClockWidgetProvider_MembersInjector(weatherRepositoryProvider, calendarRepositoryProvider);
  }

  @Override
  public void injectMembers(ClockWidgetProvider instance) {
    // Weather is set before calendar, and each provider's get runs once per injectMembers call; an
    // exception from the first get leaves both fields unset.
    injectWeatherRepository(instance, weatherRepositoryProvider.get());
    injectCalendarRepository(instance, calendarRepositoryProvider.get());
  }

  public static void injectWeatherRepository(ClockWidgetProvider instance,
      WeatherRepository weatherRepository) {
    // Writes the field directly, so weatherRepository must not be private in ClockWidgetProvider.
    instance.weatherRepository = weatherRepository;
  }

  public static void injectCalendarRepository(ClockWidgetProvider instance,
      CalendarRepository calendarRepository) {
    // Same direct write as the weather setter, so calendarRepository must not be private either.
    instance.calendarRepository = calendarRepository;
  }
}
