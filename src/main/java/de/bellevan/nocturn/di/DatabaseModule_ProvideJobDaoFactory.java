/*
 * Supplies JobDao to Dagger from a NocturnDatabase provider. get() pulls the database on every
 * call and passes it to the static provideJobDao, which asks the DatabaseModule object and throws
 * NullPointerException through Preconditions when it returns null.
 */
package de.bellevan.nocturn.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.bellevan.nocturn.data.db.JobDao;
import de.bellevan.nocturn.data.db.NocturnDatabase;

import javax.inject.Provider;

/**
 * Unscoped: every get() asks the database provider and returns the database's JobDao.
 */
public final class DatabaseModule_ProvideJobDaoFactory implements Factory<JobDao> {
  /**
   * Read lazily, so building this factory opens no database.
   */
  private final Provider<NocturnDatabase> dbProvider;

  public DatabaseModule_ProvideJobDaoFactory(Provider<NocturnDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public JobDao get() {
    return provideJobDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideJobDaoFactory create(Provider<NocturnDatabase> dbProvider) {
    return new DatabaseModule_ProvideJobDaoFactory(dbProvider);
  }

  /**
   * Calls the module directly. The module must not return null, since the binding is not
   * nullable.
   */
  public static JobDao provideJobDao(NocturnDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideJobDao(db));
  }
}
