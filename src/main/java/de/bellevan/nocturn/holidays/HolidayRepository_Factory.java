/*
 * Builds HolidayRepository instances for Dagger from three providers: the holidays API, the
 * holiday DAO and the holiday settings DAO. create stores the providers. get resolves all three in
 * that order and passes them to newInstance, which calls the repository constructor. A new
 * repository results from each get call unless a caller caches it.
 */
package de.bellevan.nocturn.holidays;

import dagger.internal.Factory;

import de.bellevan.nocturn.data.db.HolidayDao;
import de.bellevan.nocturn.data.db.HolidaySettingsDao;

import javax.inject.Provider;

public final class HolidayRepository_Factory implements Factory<HolidayRepository> {
  private final Provider<HolidaysApi> apiProvider;

  private final Provider<HolidayDao> holidayDaoProvider;

  private final Provider<HolidaySettingsDao> settingsDaoProvider;

  public HolidayRepository_Factory(Provider<HolidaysApi> apiProvider,
      Provider<HolidayDao> holidayDaoProvider, Provider<HolidaySettingsDao> settingsDaoProvider) {
    this.apiProvider = apiProvider;
    this.holidayDaoProvider = holidayDaoProvider;
    this.settingsDaoProvider = settingsDaoProvider;
  }

  @Override
  public HolidayRepository get() {
    return newInstance(apiProvider.get(), holidayDaoProvider.get(), settingsDaoProvider.get());
  }

  public static HolidayRepository_Factory create(Provider<HolidaysApi> apiProvider,
      Provider<HolidayDao> holidayDaoProvider, Provider<HolidaySettingsDao> settingsDaoProvider) {
    return new HolidayRepository_Factory(apiProvider, holidayDaoProvider, settingsDaoProvider);
  }

  /**
   * Arguments follow the repository constructor's order: api, holiday DAO, settings DAO.
   */
  public static HolidayRepository newInstance(HolidaysApi api, HolidayDao holidayDao,
      HolidaySettingsDao settingsDao) {
    return new HolidayRepository(api, holidayDao, settingsDao);
  }
}
