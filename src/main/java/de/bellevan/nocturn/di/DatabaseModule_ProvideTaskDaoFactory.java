/*
 * Supplies TaskDao to Dagger from a NocturnDatabase provider. get() pulls the database at call
 * time and passes it to the static provideTaskDao, which asks the DatabaseModule object and throws
 * NullPointerException through Preconditions if it gets null.
 */
package de.bellevan.nocturn.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.bellevan.nocturn.data.db.TaskDao;
import de.bellevan.nocturn.data.db.NocturnDatabase;

import javax.inject.Provider;

/**
 * Unscoped: every get() asks the database provider and returns the database's TaskDao.
 */
public final class DatabaseModule_ProvideTaskDaoFactory implements Factory<TaskDao> {
  /**
   * Not read until get(), so constructing this factory opens no database.
   */
  private final Provider<NocturnDatabase> dbProvider;

  public DatabaseModule_ProvideTaskDaoFactory(Provider<NocturnDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public TaskDao get() {
    return provideTaskDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideTaskDaoFactory create(Provider<NocturnDatabase> dbProvider) {
    return new DatabaseModule_ProvideTaskDaoFactory(dbProvider);
  }

  /**
   * Calls the module directly. The module must not return null, since the binding is not
   * nullable.
   */
  public static TaskDao provideTaskDao(NocturnDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideTaskDao(db));
  }
}
