/*
 * Supplies RotationDao to Dagger from a NocturnDatabase provider. get() fetches the database at
 * call time and hands it to the static provideRotationDao, which asks the DatabaseModule object
 * and rejects a null result with a NullPointerException through Preconditions.
 */
package de.bellevan.nocturn.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.bellevan.nocturn.data.db.RotationDao;
import de.bellevan.nocturn.data.db.NocturnDatabase;

import javax.inject.Provider;

/**
 * Unscoped: every get() asks the database provider and returns the database's RotationDao.
 */
public final class DatabaseModule_ProvideRotationDaoFactory implements Factory<RotationDao> {
  /**
   * Read lazily; whether every RotationDao comes from the same database depends on this provider's
   * scope.
   */
  private final Provider<NocturnDatabase> dbProvider;

  public DatabaseModule_ProvideRotationDaoFactory(Provider<NocturnDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public RotationDao get() {
    return provideRotationDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideRotationDaoFactory create(Provider<NocturnDatabase> dbProvider) {
    return new DatabaseModule_ProvideRotationDaoFactory(dbProvider);
  }

  /**
   * Calls the module directly. The module must not return null, since the binding is not
   * nullable.
   */
  public static RotationDao provideRotationDao(NocturnDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideRotationDao(db));
  }
}
