/*
 * Creates a WeatherViewModel on each get() call, resolving the WeatherRepository provider every
 * time and handing the result to the view model constructor.
 */
package de.bellevan.nocturn.weather;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WeatherViewModel_Factory implements Factory<WeatherViewModel> {
  private final Provider<WeatherRepository> weatherRepositoryProvider;

  public WeatherViewModel_Factory(Provider<WeatherRepository> weatherRepositoryProvider) {
    this.weatherRepositoryProvider = weatherRepositoryProvider;
  }

  @Override
  public WeatherViewModel get() {
    return newInstance(weatherRepositoryProvider.get());
  }

  public static WeatherViewModel_Factory create(
      Provider<WeatherRepository> weatherRepositoryProvider) {
    return new WeatherViewModel_Factory(weatherRepositoryProvider);
  }

  /**
   * Static path for callers that already hold a repository; it bypasses the provider entirely.
   */
  public static WeatherViewModel newInstance(WeatherRepository weatherRepository) {
    return new WeatherViewModel(weatherRepository);
  }
}
