/*
 * Supplies CalendarEntryDao to Dagger from a NocturnDatabase provider. get() pulls the database on
 * every call and passes it to the static provideCalendarEntryDao, which asks the DatabaseModule
 * object and throws NullPointerException through Preconditions when it returns null.
 */
package de.bellevan.nocturn.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.bellevan.nocturn.data.db.CalendarEntryDao;
import de.bellevan.nocturn.data.db.NocturnDatabase;

import javax.inject.Provider;

/**
 * Unscoped: every get() asks the database provider and returns the database's CalendarEntryDao.
 */
public final class DatabaseModule_ProvideCalendarEntryDaoFactory implements Factory<CalendarEntryDao> {
  /**
   * Read lazily; whether all CalendarEntryDao instances share one database depends on how this
   * provider is scoped.
   */
  private final Provider<NocturnDatabase> dbProvider;

  public DatabaseModule_ProvideCalendarEntryDaoFactory(Provider<NocturnDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public CalendarEntryDao get() {
    return provideCalendarEntryDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideCalendarEntryDaoFactory create(Provider<NocturnDatabase> dbProvider) {
    return new DatabaseModule_ProvideCalendarEntryDaoFactory(dbProvider);
  }

  /**
   * Calls the module directly. The module must not return null, since the binding is not
   * nullable.
   */
  public static CalendarEntryDao provideCalendarEntryDao(NocturnDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideCalendarEntryDao(db));
  }
}
