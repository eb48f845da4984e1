/*
 * Supplies ManualShiftEntryDao to Dagger from a NocturnDatabase provider. get() pulls the database
 * on each call and passes it to the static provideManualShiftEntryDao, which asks the
 * DatabaseModule object and throws NullPointerException through Preconditions if it receives null.
 */
package de.bellevan.nocturn.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.bellevan.nocturn.data.db.ManualShiftEntryDao;
import de.bellevan.nocturn.data.db.NocturnDatabase;

import javax.inject.Provider;

/**
 * Unscoped: every get() asks the database provider and returns the database's ManualShiftEntryDao.
 */
public final class DatabaseModule_ProvideManualShiftEntryDaoFactory implements Factory<ManualShiftEntryDao> {
  /**
   * Not read until get(), so constructing this factory neither touches nor opens the database.
   */
  private final Provider<NocturnDatabase> dbProvider;

  public DatabaseModule_ProvideManualShiftEntryDaoFactory(Provider<NocturnDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public ManualShiftEntryDao get() {
    return provideManualShiftEntryDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideManualShiftEntryDaoFactory create(Provider<NocturnDatabase> dbProvider) {
    return new DatabaseModule_ProvideManualShiftEntryDaoFactory(dbProvider);
  }

  /**
   * Calls the module directly. The module must not return null, since the binding is not
   * nullable.
   */
  public static ManualShiftEntryDao provideManualShiftEntryDao(NocturnDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideManualShiftEntryDao(db));
  }
}
