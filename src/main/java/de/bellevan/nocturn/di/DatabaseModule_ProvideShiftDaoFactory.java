/*
 * Supplies ShiftDao to Dagger from a NocturnDatabase provider. get() pulls the database on every
 * call and passes it to the static provideShiftDao, which asks the DatabaseModule object and
 * throws NullPointerException through Preconditions when it returns null.
 */
package de.bellevan.nocturn.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.bellevan.nocturn.data.db.ShiftDao;
import de.bellevan.nocturn.data.db.NocturnDatabase;

import javax.inject.Provider;

/**
 * Unscoped: every get() asks the database provider and returns the database's ShiftDao.
 */
public final class DatabaseModule_ProvideShiftDaoFactory implements Factory<ShiftDao> {
  /**
   * Not read until get(), so building this factory opens no database.
   */
  private final Provider<NocturnDatabase> dbProvider;

  public DatabaseModule_ProvideShiftDaoFactory(Provider<NocturnDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public ShiftDao get() {
    return provideShiftDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideShiftDaoFactory create(Provider<NocturnDatabase> dbProvider) {
    return new DatabaseModule_ProvideShiftDaoFactory(dbProvider);
  }

  /**
   * Calls the module directly. The module must not return null, since the binding is not
   * nullable.
   */
  public static ShiftDao provideShiftDao(NocturnDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideShiftDao(db));
  }
}
