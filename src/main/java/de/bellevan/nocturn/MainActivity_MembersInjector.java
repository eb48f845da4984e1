/*
 * Sets MainActivity's appPreferences field from a provider. injectMembers pulls one AppPreferences
 * from the provider and hands it to the static injectAppPreferences, which writes the field.
 * create is a static factory that does the same as the constructor.
 */
package de.bellevan.nocturn;

import de.bellevan.nocturn.onboarding.AppPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Assigns MainActivity.appPreferences directly, so that field cannot be private.
 */
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<AppPreferences> appPreferencesProvider;

  public MainActivity_MembersInjector(Provider<AppPreferences> appPreferencesProvider) {
    this.appPreferencesProvider = appPreferencesProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<AppPreferences> appPreferencesProvider) {
    return new MainActivity_MembersInjector(appPreferencesProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Asks the provider again on each call rather than caching one instance.
    injectAppPreferences(instance, appPreferencesProvider.get());
  }

  public static void injectAppPreferences(MainActivity instance,
      AppPreferences appPreferences) {
    // This is a plain field write, so calling it again simply replaces the earlier value.
    instance.appPreferences = appPreferences;
  }
}
