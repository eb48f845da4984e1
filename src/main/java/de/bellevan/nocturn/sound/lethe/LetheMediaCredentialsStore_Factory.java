/*
 * Builds a new LetheMediaCredentialsStore from a Context each time get is called. create and the
 * constructor only store the provider, and newInstance lets callers pass a Context directly.
 */
package de.bellevan.nocturn.sound.lethe;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LetheMediaCredentialsStore_Factory implements Factory<LetheMediaCredentialsStore> {
  private final Provider<Context> contextProvider;

  public LetheMediaCredentialsStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LetheMediaCredentialsStore get() {
    // The provider is resolved on each call rather than once in the constructor.
    return newInstance(contextProvider.get());
  }

  public static LetheMediaCredentialsStore_Factory create(Provider<Context> contextProvider) {
    return new LetheMediaCredentialsStore_Factory(contextProvider);
  }

  public static LetheMediaCredentialsStore newInstance(Context context) {
    return new LetheMediaCredentialsStore(context);
  }
}
