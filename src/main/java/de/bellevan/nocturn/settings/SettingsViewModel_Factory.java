/*
 * Builds SettingsViewModel objects from an AppPreferences and a WeatherRepository that come from
 * providers. get resolves both providers on every call and passes the results to newInstance,
 * which runs the constructor, so each get returns a new view model.
 */
package de.bellevan.nocturn.settings;

import dagger.internal.Factory;

import de.bellevan.nocturn.onboarding.AppPreferences;
import de.bellevan.nocturn.weather.WeatherRepository;

import javax.inject.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  /**
   * Held as a Provider, so it is only resolved when get runs.
   */
  private final Provider<AppPreferences> appPreferencesProvider;

  private final Provider<WeatherRepository> weatherRepositoryProvider;

  public SettingsViewModel_Factory(Provider<AppPreferences> appPreferencesProvider,
      Provider<WeatherRepository> weatherRepositoryProvider) {
    this.appPreferencesProvider = appPreferencesProvider;
    this.weatherRepositoryProvider = weatherRepositoryProvider;
  }

  @Override
  public SettingsViewModel get() {
    // Resolved in argument order, preferences first and then weather, so an exception from the
    // first provider means the second is never asked.
    return newInstance(appPreferencesProvider.get(), weatherRepositoryProvider.get());
  }

  public static SettingsViewModel_Factory create(
      Provider<AppPreferences> appPreferencesProvider,
      Provider<WeatherRepository> weatherRepositoryProvider) {
    return new SettingsViewModel_Factory(appPreferencesProvider, weatherRepositoryProvider);
  }

  /**
   * Lets callers that already hold both dependencies build the view model without any providers.
   */
  public static SettingsViewModel newInstance(AppPreferences appPreferences,
      WeatherRepository weatherRepository) {
    return new SettingsViewModel(appPreferences, weatherRepository);
  }
}
