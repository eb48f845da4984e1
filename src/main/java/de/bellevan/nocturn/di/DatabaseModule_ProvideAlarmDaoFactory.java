/*
 * Supplies AlarmDao to Dagger from a NocturnDatabase provider. get() pulls the database at call
 * time and hands it to the static provideAlarmDao, which asks the DatabaseModule object and turns
 * a null result into a NullPointerException through Preconditions.
 */
package de.bellevan.nocturn.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.bellevan.nocturn.data.db.AlarmDao;
import de.bellevan.nocturn.data.db.NocturnDatabase;

import javax.inject.Provider;

/**
 * Unscoped: every get() asks the database provider and returns the database's AlarmDao.
 */
public final class DatabaseModule_ProvideAlarmDaoFactory implements Factory<AlarmDao> {
  /**
   * Read lazily, so whether each AlarmDao comes from the same database depends on how this
   * provider is scoped.
   */
  private final Provider<NocturnDatabase> dbProvider;

  public DatabaseModule_ProvideAlarmDaoFactory(Provider<NocturnDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public AlarmDao get() {
    return provideAlarmDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideAlarmDaoFactory create(Provider<NocturnDatabase> dbProvider) {
    return new DatabaseModule_ProvideAlarmDaoFactory(dbProvider);
  }

  /**
   * Calls the module directly. The module must not return null, since the binding is not
   * nullable.
   */
  public static AlarmDao provideAlarmDao(NocturnDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideAlarmDao(db));
  }
}
