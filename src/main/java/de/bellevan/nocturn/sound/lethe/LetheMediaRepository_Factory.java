/*
 * Builds LetheMediaRepository objects from a Context, a LetheMediaApi and a
 * LetheMediaCredentialsStore, each drawn from a provider. get resolves all three and passes them
 * to newInstance, which runs the constructor, so each call returns a new repository. Whether the
 * api and the store are shared between repositories depends on what their providers return.
 */
package de.bellevan.nocturn.sound.lethe;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LetheMediaRepository_Factory implements Factory<LetheMediaRepository> {
  private final Provider<Context> contextProvider;

  /**
   * Resolved on every get, so a provider backed by LetheMediaApi_Factory gives each repository its
   * own new api.
   */
  private final Provider<LetheMediaApi> apiProvider;

  private final Provider<LetheMediaCredentialsStore> credentialsStoreProvider;

  public LetheMediaRepository_Factory(Provider<Context> contextProvider,
      Provider<LetheMediaApi> apiProvider,
      Provider<LetheMediaCredentialsStore> credentialsStoreProvider) {
    this.contextProvider = contextProvider;
    this.apiProvider = apiProvider;
    this.credentialsStoreProvider = credentialsStoreProvider;
  }

  @Override
  public LetheMediaRepository get() {
    // Arguments are evaluated left to right, so an exception from the context provider means the
    // api and store providers are never asked.
    return newInstance(contextProvider.get(), apiProvider.get(), credentialsStoreProvider.get());
  }

  public static LetheMediaRepository_Factory create(Provider<Context> contextProvider,
      Provider<LetheMediaApi> apiProvider,
      Provider<LetheMediaCredentialsStore> credentialsStoreProvider) {
    return new LetheMediaRepository_Factory(contextProvider, apiProvider, credentialsStoreProvider);
  }

  /**
   * Lets callers that already hold all three dependencies build a repository without any
   * providers.
   */
  public static LetheMediaRepository newInstance(Context context, LetheMediaApi api,
      LetheMediaCredentialsStore credentialsStore) {
    return new LetheMediaRepository(context, api, credentialsStore);
  }
}
