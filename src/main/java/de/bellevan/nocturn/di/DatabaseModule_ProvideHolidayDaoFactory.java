/*
 * Supplies HolidayDao to Dagger from a NocturnDatabase provider. get() fetches the database at
 * call time and hands it to the static provideHolidayDao, which asks the DatabaseModule object and
 * turns a null result into a NullPointerException through Preconditions.
 */
package de.bellevan.nocturn.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.bellevan.nocturn.data.db.HolidayDao;
import de.bellevan.nocturn.data.db.NocturnDatabase;

import javax.inject.Provider;

/**
 * Unscoped: every get() asks the database provider and returns the database's HolidayDao.
 */
public final class DatabaseModule_ProvideHolidayDaoFactory implements Factory<HolidayDao> {
  /**
   * Not read until get(), so building this factory opens no database.
   */
  private final Provider<NocturnDatabase> dbProvider;

  public DatabaseModule_ProvideHolidayDaoFactory(Provider<NocturnDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public HolidayDao get() {
    return provideHolidayDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideHolidayDaoFactory create(Provider<NocturnDatabase> dbProvider) {
    return new DatabaseModule_ProvideHolidayDaoFactory(dbProvider);
  }

  /**
   * Calls the module directly. The module must not return null, since the binding is not
   * nullable.
   */
  public static HolidayDao provideHolidayDao(NocturnDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideHolidayDao(db));
  }
}
