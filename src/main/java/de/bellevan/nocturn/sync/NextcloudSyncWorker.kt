/*
 * Runs the repository sync as a WorkManager coroutine job. syncNow returns a Kotlin Result, and
 * fold turns success into Result.success and any failure into Result.retry, so the scheduler
 * reruns a failed sync rather than marking the work as failed.
 */
package de.bellevan.nocturn.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

class NextcloudSyncWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val syncRepository: NextcloudSyncRepository
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        return syncRepository.syncNow().fold(
            onSuccess = { Result.success() },
            onFailure = { Result.retry() }
        )
    }

    companion object {
        const val WORK_NAME = "nextcloud_sync"
    }
}
