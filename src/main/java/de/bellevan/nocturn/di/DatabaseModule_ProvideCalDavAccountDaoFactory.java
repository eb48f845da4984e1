/*
 * Supplies CalDavAccountDao to Dagger from a NocturnDatabase provider. get() fetches the database
 * at call time and hands it to the static provideCalDavAccountDao, which asks the DatabaseModule
 * object and rejects a null result with a NullPointerException through Preconditions.
 */
package de.bellevan.nocturn.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.bellevan.nocturn.data.db.CalDavAccountDao;
import de.bellevan.nocturn.data.db.NocturnDatabase;

import javax.inject.Provider;

/**
 * Unscoped: every get() asks the database provider and returns the database's CalDavAccountDao.
 */
public final class DatabaseModule_ProvideCalDavAccountDaoFactory implements Factory<CalDavAccountDao> {
  /**
   * Not read until get(), so constructing this factory neither touches nor opens the database.
   */
  private final Provider<NocturnDatabase> dbProvider;

  public DatabaseModule_ProvideCalDavAccountDaoFactory(Provider<NocturnDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public CalDavAccountDao get() {
    return provideCalDavAccountDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideCalDavAccountDaoFactory create(Provider<NocturnDatabase> dbProvider) {
    return new DatabaseModule_ProvideCalDavAccountDaoFactory(dbProvider);
  }

  /**
   * Calls the module directly. The module must not return null, since the binding is not
   * nullable.
   */
  public static CalDavAccountDao provideCalDavAccountDao(NocturnDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideCalDavAccountDao(db));
  }
}
