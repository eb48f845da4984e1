/*
 * Supplies WeatherRepository instances built from an Android Context and the app's AppPreferences.
 * Both are fetched from their providers each time get() is called.
 */
package de.bellevan.nocturn.weather;

import android.content.Context;

import dagger.internal.Factory;

import de.bellevan.nocturn.onboarding.AppPreferences;

import javax.inject.Provider;

public final class WeatherRepository_Factory implements Factory<WeatherRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<AppPreferences> appPreferencesProvider;

  public WeatherRepository_Factory(Provider<Context> contextProvider,
      Provider<AppPreferences> appPreferencesProvider) {
    this.contextProvider = contextProvider;
    this.appPreferencesProvider = appPreferencesProvider;
  }

  @Override
  public WeatherRepository get() {
    // Providers are resolved in constructor-argument order on every call, so each get() yields a
    // new repository even when the Context and preferences behind it are shared.
    return newInstance(contextProvider.get(), appPreferencesProvider.get());
  }

  public static WeatherRepository_Factory create(Provider<Context> contextProvider,
      Provider<AppPreferences> appPreferencesProvider) {
    return new WeatherRepository_Factory(contextProvider, appPreferencesProvider);
  }

  public static WeatherRepository newInstance(Context context, AppPreferences appPreferences) {
    return new WeatherRepository(context, appPreferences);
  }
}
