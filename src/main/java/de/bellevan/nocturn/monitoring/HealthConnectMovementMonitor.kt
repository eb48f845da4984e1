package de.bellevan.nocturn.monitoring

import android.content.Context
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.request.AggregateRequest
import androidx.health.connect.client.time.TimeRangeFilter
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.Instant
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 20 s between step queries; over the 10-minute service timeout that is about 30 polls.
 */
private const val POLL_INTERVAL_MILLIS = 20_000L

/**
 * Steps at or above this threshold since [start] are treated as real movement.
 */
private const val STEP_THRESHOLD = 15

/** The exact permission string, needed for [PermissionController.getGrantedPermissions]. */
val READ_STEPS_PERMISSION: String = HealthPermission.getReadPermission(StepsRecord::class)

/**
 * Detects movement by polling Health Connect for step records covering the
 * window since [start] was called. A step count of at least [STEP_THRESHOLD]
 * within the window counts as real movement.
 *
 * If the step-read permission is missing (or Health Connect is unavailable),
 * it silently never fires, leaving the sensor fallback in
 * [CombinedMovementMonitor] to do its job.
 */
class HealthConnectMovementMonitor @Inject constructor(
    @ApplicationContext private val context: Context,
) : MovementMonitor {

    private var pollJob: Job? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Resolved fresh on every [start] call — never cached, so SDK status
     * changes are picked up without requiring an app restart.
     */
    private fun client(): HealthConnectClient? =
        if (HealthConnectClient.getSdkStatus(context) == HealthConnectClient.SDK_AVAILABLE) {
            HealthConnectClient.getOrCreate(context)
        } else {
            null
        }

    override fun start(onConfirmed: () -> Unit) {
        // Without an available SDK nothing is launched and onConfirmed never comes from here.
        val client = client() ?: return

        // The window opens at start, so steps taken before it never count.
        val windowStart = Instant.now()
        pollJob = scope.launch {
            // A failing permission query is treated as no permission granted.
            val granted = runCatching {
                client.permissionController.getGrantedPermissions()
            }.getOrDefault(emptySet())
            if (READ_STEPS_PERMISSION !in granted) {
                // No step-read permission — this monitor silently does nothing.
                // The sensor fallback takes over (see CombinedMovementMonitor).
                return@launch
            }

            while (true) {
                // A failed query or a missing aggregate both read as 0 steps, so a bad poll just
                // waits for the next one.
                val steps = runCatching {
                    client.aggregate(
                        AggregateRequest(
                            metrics = setOf(StepsRecord.COUNT_TOTAL),
                            timeRangeFilter = TimeRangeFilter.between(windowStart, Instant.now()),
                        ),
                    )[StepsRecord.COUNT_TOTAL] ?: 0L
                }.getOrDefault(0L)

                // For example, 14 steps keeps polling, while 15 confirms.
                if (steps >= STEP_THRESHOLD) {
                    // Runs on an IO dispatcher thread, not the main thread.
                    onConfirmed()
                    return@launch
                }

                // This suspension point is where a stop() cancellation usually takes effect.
                delay(POLL_INTERVAL_MILLIS)
            }
        }
    }

    override fun stop() {
        pollJob?.cancel()
        pollJob = null
    }
}
