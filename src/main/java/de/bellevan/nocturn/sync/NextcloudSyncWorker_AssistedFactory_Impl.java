/*
 * Implements the worker assisted factory by forwarding the runtime Context and WorkerParameters to
 * NextcloudSyncWorker_Factory, which adds the injected repository.
 */
package de.bellevan.nocturn.sync;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class NextcloudSyncWorker_AssistedFactory_Impl implements NextcloudSyncWorker_AssistedFactory {
  private final NextcloudSyncWorker_Factory delegateFactory;

  NextcloudSyncWorker_AssistedFactory_Impl(NextcloudSyncWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public NextcloudSyncWorker create(Context context, WorkerParameters params) {
    // Context and params are supplied by the caller at creation time rather than by the graph, so
    // they are passed straight through to the delegate.
    return delegateFactory.get(context, params);
  }

  public static Provider<NextcloudSyncWorker_AssistedFactory> create(
      NextcloudSyncWorker_Factory delegateFactory) {
    return InstanceFactory.create(new NextcloudSyncWorker_AssistedFactory_Impl(delegateFactory));
  }

  /**
   * Does the same as create() but is typed as Dagger's internal Provider. Both return a
   * fixed-instance provider that hands out the same Impl on every get().
   */
  public static dagger.internal.Provider<NextcloudSyncWorker_AssistedFactory> createFactoryProvider(
      NextcloudSyncWorker_Factory delegateFactory) {
    return InstanceFactory.create(new NextcloudSyncWorker_AssistedFactory_Impl(delegateFactory));
  }
}
