/*
 * Runs the emergency alarm as a foreground service. Each start command looks up the alarm by the
 * id in the intent, loops its sound (or the default sound), opens EmergencyAlarmActivity in a new
 * task and switches the alarm's lamp on through ioBroker. All work after startForeground runs in a
 * coroutine on the service's own scope. The single MediaPlayer field is the only state kept
 * between starts. A start with ACTION_EMERGENCY_SOLVED stops the service, and onDestroy then
 * releases the player and cancels the scope.
 */
package de.bellevan.nocturn.emergency

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.IBinder
import androidx.core.app.NotificationCompat
import dagger.hilt.android.AndroidEntryPoint
import de.bellevan.nocturn.alarm.EXTRA_ALARM_ID
import de.bellevan.nocturn.data.repository.AlarmRepository
import de.bellevan.nocturn.iobroker.IoBrokerRepository
import de.bellevan.nocturn.ringing.startLoopingAlarmSound
import de.bellevan.nocturn.sound.SoundRepository
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/** Sent by the puzzle and by PostAlarmMonitoringService when the user is up. */
const val ACTION_EMERGENCY_SOLVED = "de.bellevan.nocturn.action.EMERGENCY_SOLVED"

/** Broadcast within the app when movement resolved the emergency; EmergencyAlarmActivity closes. */
const val ACTION_EMERGENCY_AUTO_RESOLVED = "de.bellevan.nocturn.action.EMERGENCY_AUTO_RESOLVED"

/**
 * Emergency alarm after a stop without movement: rings the alarm's sound at full volume, switches
 * the alarm's ioBroker lamp on and shows the puzzle, until [ACTION_EMERGENCY_SOLVED] arrives.
 */
@AndroidEntryPoint
class EmergencyAlarmService : Hilt_EmergencyAlarmService() {

    @Inject lateinit var soundRepository: SoundRepository
    @Inject lateinit var alarmRepository: AlarmRepository
    @Inject lateinit var ioBrokerRepository: IoBrokerRepository

    /**
     * SupervisorJob keeps one failed coroutine from cancelling the whole scope. No dispatcher is
     * given, so launched work runs on Dispatchers.Default.
     */
    private val scope = CoroutineScope(SupervisorJob())
    private var mediaPlayer: MediaPlayer? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A fresh instance that only gets SOLVED has nothing to ring and just stops.
        if (intent?.action == ACTION_EMERGENCY_SOLVED) {
            // Removing the notification and stopping makes the system call onDestroy, where the
            // sound and any lookup still running end.
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
            return START_NOT_STICKY
        }
        // A missing intent or extra yields -1, which is still looked up. A null alarm falls back
        // to the default sound and skips the lamp.
        val alarmId = intent?.getLongExtra(EXTRA_ALARM_ID, -1L) ?: -1L
        // startForeground comes before any suspending work so the service is in the foreground at
        // once.
        startForeground(NOTIFICATION_ID_EMERGENCY, buildNotification(alarmId))
        scope.launch {
            val alarm = alarmRepository.getById(alarmId)
            playSound(alarm?.soundUri?.let { Uri.parse(it) } ?: soundRepository.defaultAlarmSoundUri())
            startActivity(
                Intent(this@EmergencyAlarmService, EmergencyAlarmActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(EXTRA_ALARM_ID, alarmId),
            )
            // Lampe bei Notfall-Alarm; a failed request leaves the alarm ringing.
            alarm?.lampDataPointId?.let { ioBrokerRepository.turnOn(it) }
        }
        // With START_NOT_STICKY, a killed process does not get the service restarted with a null
        // intent.
        return START_NOT_STICKY
    }

    private fun playSound(uri: Uri) {
        // Releasing the earlier player first means a second start command replaces the loop
        // instead of layering another one over it.
        mediaPlayer?.release()
        mediaPlayer = startLoopingAlarmSound(this, uri, 1.0f)
    }

    private fun buildNotification(alarmId: Long): Notification {
        val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        nm.createNotificationChannel(
            NotificationChannel(CHANNEL_EMERGENCY, "Notfall-Wecker", NotificationManager.IMPORTANCE_HIGH)
        )
        // The alarm id, truncated to Int, is the request code. FLAG_UPDATE_CURRENT rewrites the
        // extra of an existing PendingIntent with the same code.
        val openIntent = PendingIntent.getActivity(
            this, alarmId.toInt(),
            Intent(this, EmergencyAlarmActivity::class.java).putExtra(EXTRA_ALARM_ID, alarmId),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        return NotificationCompat.Builder(this, CHANNEL_EMERGENCY)
            .setContentTitle("Notfall-Wecker")
            .setContentText("Löse die Aufgabe, um den Wecker zu beenden.")
            .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setFullScreenIntent(openIntent, true)
            .setOngoing(true)
            .build()
    }

    override fun onDestroy() {
        super.onDestroy()
        mediaPlayer?.release()
        mediaPlayer = null
        scope.cancel()
    }

    override fun onBind(intent: Intent?): IBinder? = null
}

private const val CHANNEL_EMERGENCY = "emergency_alarm"

private const val NOTIFICATION_ID_EMERGENCY = 1003
