/*
 * Builds IoBrokerCredentialsStore objects for Dagger from a Context. The Context provider is held
 * unresolved until get(), which fetches a Context and passes it to newInstance(), so every get()
 * yields a new store.
 */
package de.bellevan.nocturn.iobroker;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IoBrokerCredentialsStore_Factory implements Factory<IoBrokerCredentialsStore> {
  private final Provider<Context> contextProvider;

  public IoBrokerCredentialsStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public IoBrokerCredentialsStore get() {
    return newInstance(contextProvider.get());
  }

  public static IoBrokerCredentialsStore_Factory create(Provider<Context> contextProvider) {
    return new IoBrokerCredentialsStore_Factory(contextProvider);
  }

  /**
   * Lets a caller that already has a Context build the store without a provider.
   */
  public static IoBrokerCredentialsStore newInstance(Context context) {
    return new IoBrokerCredentialsStore(context);
  }
}
