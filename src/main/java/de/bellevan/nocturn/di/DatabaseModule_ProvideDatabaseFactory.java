/*
 * Supplies NocturnDatabase to Dagger from a Context provider: get() reads the context on each call
 * and passes it to the static provideDatabase, which calls the DatabaseModule object and throws
 * NullPointerException through Preconditions if it returns null.
 */
package de.bellevan.nocturn.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.bellevan.nocturn.data.db.NocturnDatabase;

import javax.inject.Provider;

/**
 * Keeps no instance: each get() builds a new database. The component wraps this binding in a
 * DoubleCheck, so the app opens one database only.
 */
public final class DatabaseModule_ProvideDatabaseFactory implements Factory<NocturnDatabase> {
  /**
   * Read lazily, so constructing this factory neither touches the context nor opens the database.
   */
  private final Provider<Context> contextProvider;

  public DatabaseModule_ProvideDatabaseFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public NocturnDatabase get() {
    return provideDatabase(contextProvider.get());
  }

  public static DatabaseModule_ProvideDatabaseFactory create(Provider<Context> contextProvider) {
    return new DatabaseModule_ProvideDatabaseFactory(contextProvider);
  }

  /**
   * The context must be the application context, as the module's qualifier asks.
   */
  public static NocturnDatabase provideDatabase(Context context) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideDatabase(context));
  }
}
