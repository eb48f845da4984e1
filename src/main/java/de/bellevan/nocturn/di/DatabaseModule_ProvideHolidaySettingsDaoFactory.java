/*
 * Supplies HolidaySettingsDao to Dagger from a NocturnDatabase provider. get() pulls the database
 * on each call and passes it to the static provideHolidaySettingsDao, which asks the
 * DatabaseModule object and throws NullPointerException through Preconditions if it receives null.
 */
package de.bellevan.nocturn.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.bellevan.nocturn.data.db.HolidaySettingsDao;
import de.bellevan.nocturn.data.db.NocturnDatabase;

import javax.inject.Provider;

/**
 * Unscoped: every get() asks the database provider and returns the database's HolidaySettingsDao.
 */
public final class DatabaseModule_ProvideHolidaySettingsDaoFactory implements Factory<HolidaySettingsDao> {
  /**
   * Read lazily; whether every HolidaySettingsDao comes from the same database depends on how this
   * provider is scoped.
   */
  private final Provider<NocturnDatabase> dbProvider;

  public DatabaseModule_ProvideHolidaySettingsDaoFactory(Provider<NocturnDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public HolidaySettingsDao get() {
    return provideHolidaySettingsDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideHolidaySettingsDaoFactory create(Provider<NocturnDatabase> dbProvider) {
    return new DatabaseModule_ProvideHolidaySettingsDaoFactory(dbProvider);
  }

  /**
   * Calls the module directly. The module must not return null, since the binding is not
   * nullable.
   */
  public static HolidaySettingsDao provideHolidaySettingsDao(NocturnDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideHolidaySettingsDao(db));
  }
}
