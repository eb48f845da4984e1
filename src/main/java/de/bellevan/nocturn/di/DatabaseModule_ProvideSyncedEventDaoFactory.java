/*
 * Supplies SyncedEventDao to Dagger from a NocturnDatabase provider. get() fetches the database on
 * each call and hands it to the static provideSyncedEventDao, which asks the DatabaseModule object
 * and turns a null result into a NullPointerException through Preconditions.
 */
package de.bellevan.nocturn.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.bellevan.nocturn.data.db.SyncedEventDao;
import de.bellevan.nocturn.data.db.NocturnDatabase;

import javax.inject.Provider;

/**
 * Unscoped: every get() asks the database provider and returns the database's SyncedEventDao.
 */
public final class DatabaseModule_ProvideSyncedEventDaoFactory implements Factory<SyncedEventDao> {
  /**
   * Read lazily; whether all SyncedEventDao instances share one database depends on how this
   * provider is scoped.
   */
  private final Provider<NocturnDatabase> dbProvider;

  public DatabaseModule_ProvideSyncedEventDaoFactory(Provider<NocturnDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public SyncedEventDao get() {
    return provideSyncedEventDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideSyncedEventDaoFactory create(Provider<NocturnDatabase> dbProvider) {
    return new DatabaseModule_ProvideSyncedEventDaoFactory(dbProvider);
  }

  /**
   * Calls the module directly. The module must not return null, since the binding is not
   * nullable.
   */
  public static SyncedEventDao provideSyncedEventDao(NocturnDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideSyncedEventDao(db));
  }
}
