/*
 * Adds NextcloudSyncWorker's assisted factory to a map of worker factories, keyed by the worker's
 * fully qualified class name. A lookup finds it only if the name used matches that key exactly.
 */
package de.bellevan.nocturn.sync;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.Module;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@Module
public interface NextcloudSyncWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("de.bellevan.nocturn.sync.NextcloudSyncWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(
      NextcloudSyncWorker_AssistedFactory factory);
}
