/*
 * Supplies AppointmentDao to Dagger from a NocturnDatabase provider. get() fetches the database on
 * each call and passes it to the static provideAppointmentDao, which asks the DatabaseModule
 * object for the DAO and throws NullPointerException through Preconditions if it gets null back.
 */
package de.bellevan.nocturn.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.bellevan.nocturn.data.db.AppointmentDao;
import de.bellevan.nocturn.data.db.NocturnDatabase;

import javax.inject.Provider;

/**
 * Unscoped: every get() asks the database provider and returns the database's AppointmentDao.
 */
public final class DatabaseModule_ProvideAppointmentDaoFactory implements Factory<AppointmentDao> {
  private final Provider<NocturnDatabase> dbProvider;

  public DatabaseModule_ProvideAppointmentDaoFactory(Provider<NocturnDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public AppointmentDao get() {
    return provideAppointmentDao(dbProvider.get());
  }

  /**
   * Only stores the provider, so building the factory opens no database.
   */
  public static DatabaseModule_ProvideAppointmentDaoFactory create(Provider<NocturnDatabase> dbProvider) {
    return new DatabaseModule_ProvideAppointmentDaoFactory(dbProvider);
  }

  /**
   * Calls the module directly. The module must not return null, since the binding is not
   * nullable.
   */
  public static AppointmentDao provideAppointmentDao(NocturnDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideAppointmentDao(db));
  }
}
