/*
 * Produces NextcloudSyncViewModel instances by resolving the sync repository provider on each
 * get() and passing the result to the view model constructor.
 */
package de.bellevan.nocturn.sync;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NextcloudSyncViewModel_Factory implements Factory<NextcloudSyncViewModel> {
  private final Provider<NextcloudSyncRepository> syncRepositoryProvider;

  public NextcloudSyncViewModel_Factory(Provider<NextcloudSyncRepository> syncRepositoryProvider) {
    this.syncRepositoryProvider = syncRepositoryProvider;
  }

  @Override
  public NextcloudSyncViewModel get() {
    // A new view model is created per call, while the repository may be shared or not, depending
    // on how its provider is scoped.
    return newInstance(syncRepositoryProvider.get());
  }

  public static NextcloudSyncViewModel_Factory create(
      Provider<NextcloudSyncRepository> syncRepositoryProvider) {
    return new NextcloudSyncViewModel_Factory(syncRepositoryProvider);
  }

  public static NextcloudSyncViewModel newInstance(NextcloudSyncRepository syncRepository) {
    return new NextcloudSyncViewModel(syncRepository);
  }
}
