/*
 * Supplies IoBrokerAccountDao to Dagger from a NocturnDatabase provider. get() fetches the
 * database at call time and hands it to the static provideIoBrokerAccountDao, which asks the
 * DatabaseModule object and rejects a null result with a NullPointerException through
 * Preconditions.
 */
package de.bellevan.nocturn.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.bellevan.nocturn.data.db.IoBrokerAccountDao;
import de.bellevan.nocturn.data.db.NocturnDatabase;

import javax.inject.Provider;

/**
 * Unscoped: every get() asks the database provider and returns the database's IoBrokerAccountDao.
 */
public final class DatabaseModule_ProvideIoBrokerAccountDaoFactory implements Factory<IoBrokerAccountDao> {
  /**
   * Not read until get(), so constructing this factory neither touches nor opens the database.
   */
  private final Provider<NocturnDatabase> dbProvider;

  public DatabaseModule_ProvideIoBrokerAccountDaoFactory(Provider<NocturnDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public IoBrokerAccountDao get() {
    return provideIoBrokerAccountDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideIoBrokerAccountDaoFactory create(Provider<NocturnDatabase> dbProvider) {
    return new DatabaseModule_ProvideIoBrokerAccountDaoFactory(dbProvider);
  }

  /**
   * Calls the module directly. The module must not return null, since the binding is not
   * nullable.
   */
  public static IoBrokerAccountDao provideIoBrokerAccountDao(NocturnDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideIoBrokerAccountDao(db));
  }
}
