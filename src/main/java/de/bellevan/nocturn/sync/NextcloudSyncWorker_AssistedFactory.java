/*
 * Declares the assisted factory that Hilt's WorkManager integration uses to create
 * NextcloudSyncWorker instances.
 */
package de.bellevan.nocturn.sync;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface NextcloudSyncWorker_AssistedFactory extends WorkerAssistedFactory<NextcloudSyncWorker> {
}
