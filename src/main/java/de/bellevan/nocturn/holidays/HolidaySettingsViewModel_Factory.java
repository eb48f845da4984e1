/*
 * Supplies HolidaySettingsViewModel objects for Dagger from a single HolidayRepository provider.
 * get resolves the repository each time and delegates to newInstance. The view model's only
 * dependency therefore comes from whatever binding backs that provider.
 */
package de.bellevan.nocturn.holidays;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HolidaySettingsViewModel_Factory implements Factory<HolidaySettingsViewModel> {
  private final Provider<HolidayRepository> holidayRepositoryProvider;

  public HolidaySettingsViewModel_Factory(Provider<HolidayRepository> holidayRepositoryProvider) {
    this.holidayRepositoryProvider = holidayRepositoryProvider;
  }

  @Override
  public HolidaySettingsViewModel get() {
    return newInstance(holidayRepositoryProvider.get());
  }

  public static HolidaySettingsViewModel_Factory create(
      Provider<HolidayRepository> holidayRepositoryProvider) {
    return new HolidaySettingsViewModel_Factory(holidayRepositoryProvider);
  }

  /**
   * Builds the view model straight from a repository without going through a provider.
   */
  public static HolidaySettingsViewModel newInstance(HolidayRepository holidayRepository) {
    return new HolidaySettingsViewModel(holidayRepository);
  }
}
