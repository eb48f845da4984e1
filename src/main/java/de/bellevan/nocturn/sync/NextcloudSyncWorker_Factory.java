/*
 * Creates NextcloudSyncWorker by combining two runtime arguments, Context and WorkerParameters,
 * with a NextcloudSyncRepository taken from the graph. It does not implement Factory because its
 * get() needs those arguments.
 */
package de.bellevan.nocturn.sync;

import android.content.Context;

import androidx.work.WorkerParameters;

import javax.inject.Provider;

public final class NextcloudSyncWorker_Factory {
  private final Provider<NextcloudSyncRepository> syncRepositoryProvider;

  public NextcloudSyncWorker_Factory(Provider<NextcloudSyncRepository> syncRepositoryProvider) {
    this.syncRepositoryProvider = syncRepositoryProvider;
  }

  public NextcloudSyncWorker get(Context context, WorkerParameters params) {
    // The repository provider is resolved on each call, so every worker gets whatever instance
    // that provider's scoping yields.
    return newInstance(context, params, syncRepositoryProvider.get());
  }

  public static NextcloudSyncWorker_Factory create(
      Provider<NextcloudSyncRepository> syncRepositoryProvider) {
    return new NextcloudSyncWorker_Factory(syncRepositoryProvider);
  }

  public static NextcloudSyncWorker newInstance(Context context, WorkerParameters params,
      NextcloudSyncRepository syncRepository) {
    return new NextcloudSyncWorker(context, params, syncRepository);
  }
}
