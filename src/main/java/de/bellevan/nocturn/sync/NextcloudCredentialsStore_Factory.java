/*
 * Wraps a Context provider so that each get() call builds a new NextcloudCredentialsStore from
 * whatever Context the provider returns at that moment.
 */
package de.bellevan.nocturn.sync;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NextcloudCredentialsStore_Factory implements Factory<NextcloudCredentialsStore> {
  private final Provider<Context> contextProvider;

  public NextcloudCredentialsStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public NextcloudCredentialsStore get() {
    // The Context is fetched on every call rather than captured at construction, so the provider's
    // own scoping decides which Context the store receives.
    return newInstance(contextProvider.get());
  }

  public static NextcloudCredentialsStore_Factory create(Provider<Context> contextProvider) {
    return new NextcloudCredentialsStore_Factory(contextProvider);
  }

  public static NextcloudCredentialsStore newInstance(Context context) {
    return new NextcloudCredentialsStore(context);
  }
}
