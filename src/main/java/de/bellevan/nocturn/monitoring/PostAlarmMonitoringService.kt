package de.bellevan.nocturn.monitoring

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat
import dagger.hilt.android.AndroidEntryPoint
import de.bellevan.nocturn.alarm.EXTRA_ALARM_ID
import de.bellevan.nocturn.emergency.ACTION_EMERGENCY_AUTO_RESOLVED
import de.bellevan.nocturn.emergency.ACTION_EMERGENCY_SOLVED
import de.bellevan.nocturn.emergency.EmergencyAlarmActivity
import de.bellevan.nocturn.emergency.EmergencyAlarmService
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

const val CHANNEL_MONITORING = "post_alarm_monitoring"

const val NOTIFICATION_ID_MONITORING = 1002

/** How long to keep watching for movement before giving up automatically. */
const val POST_ALARM_TIMEOUT_MILLIS = 10 * 60 * 1000L

/**
 * Foreground service running after the alarm rings, watching for genuine
 * movement. On movement it sends the solved action to
 * [de.bellevan.nocturn.emergency.EmergencyAlarmService], broadcasts the
 * auto-resolved action within the app and stops itself.
 */
@AndroidEntryPoint
class PostAlarmMonitoringService : Hilt_PostAlarmMonitoringService() {

    @Inject lateinit var movementMonitor: CombinedMovementMonitor

    private val scope = CoroutineScope(SupervisorJob())
    private var safetyStopJob: Job? = null

    private var alarmId: Long = -1

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent, as on a sticky restart, also leaves the id at -1.
        alarmId = intent?.getLongExtra(EXTRA_ALARM_ID, -1) ?: -1

        // Promoted to foreground before the monitors start, so the notification is shown while
        // they run.
        startForeground(NOTIFICATION_ID_MONITORING, buildNotification())

        // A repeated start command resets the monitor's confirmed flag and starts a fresh timeout.
        movementMonitor.start { onMovementConfirmed() }

        // Safety timeout: never let this service run forever if neither
        // Health Connect nor the sensor confirms movement. An earlier start's timeout is replaced.
        safetyStopJob?.cancel()
        safetyStopJob = scope.launch {
            // 10 × 60 × 1000 = 600,000 ms.
            delay(POST_ALARM_TIMEOUT_MILLIS)
            stopSelfCleanly()
        }

        // If the system recreates the service, the intent may be null, so alarmId falls back to
        // -1.
        return START_STICKY
    }

    /**
     * When Health Connect confirms, this runs on an IO thread.
     */
    private fun onMovementConfirmed() {
        startService(
            Intent(this, EmergencyAlarmService::class.java)
                .setAction(ACTION_EMERGENCY_SOLVED),
        )
        // setPackage keeps this broadcast inside the app.
        sendBroadcast(
            Intent(ACTION_EMERGENCY_AUTO_RESOLVED).setPackage(packageName),
        )
        stopSelfCleanly()
    }

    private fun stopSelfCleanly() {
        // Stops the timeout from stopping the service a second time; when the timeout itself calls
        // this, it is already finishing.
        safetyStopJob?.cancel()
        // The scope is not cancelled here; onDestroy() does that.
        movementMonitor.stop()
        stopForegroundCompat()
        stopSelf()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    private fun buildNotification(): Notification {
        val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Creating a channel that already exists leaves the user's settings for it in place.
        nm.createNotificationChannel(
            NotificationChannel(
                CHANNEL_MONITORING,
                "Aufsteh-Überwachung",
                NotificationManager.IMPORTANCE_DEFAULT,
            ),
        )

        val returnIntent = Intent(this, EmergencyAlarmActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            putExtra(EXTRA_ALARM_ID, alarmId)
        }
        val returnPendingIntent = PendingIntent.getActivity(
            this,
            alarmId.toInt(),
            returnIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )

        return NotificationCompat.Builder(this, CHANNEL_MONITORING)
            .setContentTitle("Noch nicht fertig")
            .setContentText("Löse die Aufgabe oder steh auf und geh ein paar Schritte.")
            .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
            .setContentIntent(returnPendingIntent)
            // Ongoing — the normal dismissal path is movement detection or
            // the timeout; swiping this away is not supported.
            .setOngoing(true)
            .build()
    }

    private fun stopForegroundCompat() {
        // Also removes the ongoing notification.
        stopForeground(STOP_FOREGROUND_REMOVE)
    }

    override fun onDestroy() {
        super.onDestroy()
        movementMonitor.stop()
        // Also cancels a pending timeout if the service ends another way.
        scope.cancel()
    }
}
