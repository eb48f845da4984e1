/*
 * Wires the app into Hilt and WorkManager: WorkManager builds workers through the injected Hilt
 * factory, and each app start enqueues the periodic Nextcloud sync worker to run every four hours.
 */
package de.bellevan.nocturn

import android.app.Application
import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import dagger.hilt.android.HiltAndroidApp
import de.bellevan.nocturn.sync.NextcloudSyncWorker
import java.util.concurrent.TimeUnit
import javax.inject.Inject

@HiltAndroidApp
class NocturnApplication : Hilt_NocturnApplication(), Configuration.Provider {

    @Inject lateinit var workerFactory: HiltWorkerFactory

    // Custom WorkManager-Konfiguration (mit Hilt-WorkerFactory für Dependency Injection)
    override fun getWorkManagerConfiguration(): Configuration =
        Configuration.Builder()
            .setWorkerFactory(workerFactory)
            .build()

    override fun onCreate() {
        // Runs Hilt field injection first, so workerFactory is set before WorkManager.getInstance
        // may ask for the configuration.
        super.onCreate()

        // Nextcloud-Sync alle 4 Stunden im Hintergrund einplanen
        val syncRequest = PeriodicWorkRequestBuilder<NextcloudSyncWorker>(
            repeatInterval = 4, repeatIntervalTimeUnit = TimeUnit.HOURS
        ).build()

        // Because the name is unique and the policy is KEEP, a sync job that is already enqueued
        // stays untouched, so app restarts neither duplicate it nor reset its interval.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(
            NextcloudSyncWorker.WORK_NAME,
            ExistingPeriodicWorkPolicy.KEEP,
            syncRequest
        )
    }
}
