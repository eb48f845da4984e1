/*
 * Supplies LessonDao to Dagger from a NocturnDatabase provider. get() fetches the database at call
 * time and hands it to the static provideLessonDao, which asks the DatabaseModule object and turns
 * a null result into a NullPointerException through Preconditions.
 */
package de.bellevan.nocturn.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.bellevan.nocturn.data.db.LessonDao;
import de.bellevan.nocturn.data.db.NocturnDatabase;

import javax.inject.Provider;

/**
 * Unscoped: every get() asks the database provider and returns the database's LessonDao.
 */
public final class DatabaseModule_ProvideLessonDaoFactory implements Factory<LessonDao> {
  /**
   * Read lazily; whether all LessonDao instances share one database depends on this provider's
   * scope.
   */
  private final Provider<NocturnDatabase> dbProvider;

  public DatabaseModule_ProvideLessonDaoFactory(Provider<NocturnDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public LessonDao get() {
    return provideLessonDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideLessonDaoFactory create(Provider<NocturnDatabase> dbProvider) {
    return new DatabaseModule_ProvideLessonDaoFactory(dbProvider);
  }

  /**
   * Calls the module directly. The module must not return null, since the binding is not
   * nullable.
   */
  public static LessonDao provideLessonDao(NocturnDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideLessonDao(db));
  }
}
