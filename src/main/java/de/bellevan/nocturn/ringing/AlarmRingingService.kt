/*
 * Rings one alarm as a foreground service. A start intent carrying an alarm id takes a wake lock,
 * posts a full-screen notification, loads the alarm, loops its sound or the default one, and
 * raises the volume every minute. The notification's Snooze and Stop buttons send intents back to
 * this same service. Stop lowers the sound briefly and then watches for movement: movement ends
 * the alarm, while stillness hands over to the emergency and post-alarm monitoring services. The
 * player, volume, escalation job and current alarm id are shared between these paths.
 */
package de.bellevan.nocturn.ringing

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.os.IBinder
import android.os.PowerManager
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import dagger.hilt.android.AndroidEntryPoint
import de.bellevan.nocturn.alarm.AlarmScheduler
import de.bellevan.nocturn.alarm.EXTRA_ALARM_ID
import de.bellevan.nocturn.data.db.AlarmEntity
import de.bellevan.nocturn.data.repository.AlarmRepository
import de.bellevan.nocturn.emergency.EmergencyAlarmService
import de.bellevan.nocturn.monitoring.PostAlarmMonitoringService
import de.bellevan.nocturn.monitoring.SensorMovementMonitorFactory
import de.bellevan.nocturn.sound.SoundRepository
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Stop lowers the volume for a random pause between these bounds; both ends are possible because
 * the upper bound gets +1.
 */
private const val STOP_PAUSE_MIN_MILLIS = 400L

private const val STOP_PAUSE_MAX_MILLIS = 1_000L

/**
 * If no movement arrives within this window after the pause, the stop counts as not real.
 */
private const val STOP_QUICK_CHECK_WINDOW_MILLIS = 5_000L

/**
 * The first volume step comes one interval after ringing starts, and each later step follows one
 * interval after the last.
 */
private const val ESCALATION_STEP_MILLIS = 60_000L

/**
 * A snooze lasts a random whole number of minutes from 3 to 5, both included.
 */
private const val SNOOZE_MIN_MINUTES = 3L

private const val SNOOZE_MAX_MINUTES = 5L

internal const val CHANNEL_ALARM: String = "alarm_ringing"

internal const val NOTIFICATION_ID_RINGING: Int = 1001

internal const val EXTRA_LABEL: String = "extra_label"

internal const val EXTRA_HOUR: String = "extra_hour"

internal const val EXTRA_MINUTE: String = "extra_minute"

/**
 * Only SNOOZE and STOP are matched in onStartCommand; any other action, RING included, takes the
 * ringing path and needs EXTRA_ALARM_ID.
 */
internal const val ACTION_RING: String = "de.bellevan.nocturn.action.RING"

internal const val ACTION_SNOOZE: String = "de.bellevan.nocturn.action.SNOOZE"

internal const val ACTION_STOP: String = "de.bellevan.nocturn.action.STOP"

@AndroidEntryPoint
class AlarmRingingService : Hilt_AlarmRingingService() {

    @Inject lateinit var alarmRepository: AlarmRepository
    @Inject lateinit var alarmScheduler: AlarmScheduler
    @Inject lateinit var sensorMovementMonitorFactory: SensorMovementMonitorFactory
    @Inject lateinit var soundRepository: SoundRepository

    private val scope = CoroutineScope(SupervisorJob())
    private var mediaPlayer: MediaPlayer? = null
    private var wakeLock: PowerManager.WakeLock? = null
    private var escalationJob: Job? = null
    private var currentVolume = 0.4f
    /**
     * -1 means no alarm. Only onStartCommand sets it; snooze, stop and the ringing UI read it.
     */
    private var currentAlarmId = -1L

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_SNOOZE -> { handleSnooze(); return START_NOT_STICKY }
            ACTION_STOP -> { handleStop(); return START_NOT_STICKY }
        }
        // After a START_STICKY restart the intent is null, so the id falls back to -1 and the
        // service stops itself.
        val alarmId = intent?.getLongExtra(EXTRA_ALARM_ID, -1L) ?: -1L
        if (alarmId == -1L) { stopSelf(); return START_NOT_STICKY }
        currentAlarmId = alarmId
        startRinging(alarmId)
        return START_STICKY
    }

    /**
     * The first notification has no alarm data because the database read runs later in the
     * coroutine. This keeps startForeground right after the service is started.
     */
    private fun startRinging(alarmId: Long) {
        acquireWakeLock()
        currentVolume = 0.4f
        startForeground(NOTIFICATION_ID_RINGING, buildNotification(alarmId))

        // The scope has no dispatcher, so this block, including the blocking prepare in playSound,
        // runs on Dispatchers.Default.
        scope.launch {
            val alarm = alarmRepository.getById(alarmId)
            // Re-posted with the alarm's label and time, which the full-screen activity shows.
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).notify(NOTIFICATION_ID_RINGING, buildNotification(alarmId, alarm))
            // An alarm with no stored sound, or no alarm at all, falls back to the repository's
            // default URI.
            val uri: Uri = alarm?.soundUri?.let { Uri.parse(it) }
                ?: soundRepository.defaultAlarmSoundUri()
            playSound(uri)
            startEscalation(uri)
            launchRingingUi(alarm)
        }
    }

    /**
     * The old player is released before a new one takes its place. The new player starts at
     * currentVolume, so an escalation sound switch keeps the level already reached.
     */
    private fun playSound(uri: Uri) {
        mediaPlayer?.release()
        mediaPlayer = startLoopingAlarmSound(this, uri, currentVolume)
    }

    private fun startEscalation(primaryUri: Uri) {
        escalationJob?.cancel()
        escalationJob = scope.launch {
            var step = 0
            val fallbackUri = soundRepository.defaultAlarmSoundUri()
            // When this is false, escalation only raises the volume and never restarts the sound.
            val canAlternate = fallbackUri != Uri.EMPTY && fallbackUri != primaryUri

            delay(ESCALATION_STEP_MILLIS)
            while (true) {
                step++
                currentVolume = (0.4f + step * 0.15f).coerceAtMost(1.0f)
                // Alle 2 Stufen Sound wechseln — aber nur mit einem anderen Uri
                if (canAlternate && step % 2 == 0) {
                    // Trace: step 1 sets 0.55; step 2 sets 0.70 and restarts the primary sound,
                    // since (2/2)%2 is 1; step 4 reaches the 1.0 cap and switches to the fallback;
                    // step 6 goes back to the primary.
                    playSound(if ((step / 2) % 2 == 0) fallbackUri else primaryUri)
                }
                mediaPlayer?.setVolume(currentVolume, currentVolume)
                delay(ESCALATION_STEP_MILLIS)
            }
        }
    }

    /**
     * With no alarm, the activity gets an empty label and the time 0:00.
     */
    private fun launchRingingUi(alarm: AlarmEntity?) {
        val intent = Intent(this, AlarmRingingActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            putExtra(EXTRA_ALARM_ID, alarm?.id ?: currentAlarmId)
            putExtra(EXTRA_LABEL, alarm?.label ?: "")
            putExtra(EXTRA_HOUR, alarm?.hour ?: 0)
            putExtra(EXTRA_MINUTE, alarm?.minute ?: 0)
        }
        startActivity(intent)
    }

    private fun handleSnooze() {
        stopSoundAndEscalation()
        // nextLong excludes its upper bound, so the +1 makes 5 possible.
        val snoozeMinutes = Random.nextLong(SNOOZE_MIN_MINUTES, SNOOZE_MAX_MINUTES + 1)
        val triggerMillis = System.currentTimeMillis() + snoozeMinutes * 60_000L
        alarmScheduler.scheduleSnooze(currentAlarmId, triggerMillis)
        stopForegroundCompat()
        stopSelf()
    }

    private fun handleStop() {
        // Escalation is cancelled first so the volume cannot rise or the sound switch during the
        // movement check.
        escalationJob?.cancel()
        scope.launch(Dispatchers.Main) {
            val wasReal = pauseAndCheckMovement()
            // Both branches end the same way. They differ only in whether emergency and monitoring
            // services start first.
            if (wasReal) {
                stopSoundAndEscalation()
                stopForegroundCompat()
                stopSelf()
            } else {
                val emergencyIntent = Intent(this@AlarmRingingService, EmergencyAlarmService::class.java)
                    .putExtra(EXTRA_ALARM_ID, currentAlarmId)
                ContextCompat.startForegroundService(this@AlarmRingingService, emergencyIntent)
                val monitorIntent = Intent(this@AlarmRingingService, PostAlarmMonitoringService::class.java)
                    .putExtra(EXTRA_ALARM_ID, currentAlarmId)
                ContextCompat.startForegroundService(this@AlarmRingingService, monitorIntent)
                stopSoundAndEscalation()
                stopForegroundCompat()
                stopSelf()
            }
        }
    }

    /**
     * Dips to 0.05 for the random pause, then restores currentVolume. It then races the monitor's
     * movement callback against a 5 s timeout, and whichever comes first decides the result.
     */
    private suspend fun pauseAndCheckMovement(): Boolean {
        mediaPlayer?.setVolume(0.05f, 0.05f)
        delay(Random.nextLong(STOP_PAUSE_MIN_MILLIS, STOP_PAUSE_MAX_MILLIS + 1))
        mediaPlayer?.setVolume(currentVolume, currentVolume)

        return suspendCancellableCoroutine { cont ->
            val monitor = sensorMovementMonitorFactory.create()
            var resolved = false

            fun resolve(movement: Boolean) {
                // The guard lets only the first of the movement callback and the timeout stop the
                // monitor and resume.
                if (resolved) return
                resolved = true
                monitor.stop()
                if (cont.isActive) cont.resume(movement)
            }

            monitor.start { resolve(true) }
            val timeout = scope.launch(Dispatchers.Main) {
                delay(STOP_QUICK_CHECK_WINDOW_MILLIS)
                resolve(false)
            }

            // Cancelling the caller, for example through scope.cancel in onDestroy, stops both the
            // timer and the sensor.
            cont.invokeOnCancellation {
                timeout.cancel()
                monitor.stop()
            }
        }
    }

    private fun stopSoundAndEscalation() {
        escalationJob?.cancel()
        mediaPlayer?.stop()
        mediaPlayer?.release()
        // Nulling the field turns later stop or setVolume calls into no-ops.
        mediaPlayer = null
    }

    private fun acquireWakeLock() {
        val pm = getSystemService(POWER_SERVICE) as PowerManager
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "nocturn:ringing").apply {
            // The lock ends on its own after 15 minutes; onDestroy releases it earlier if it is
            // still held.
            acquire(15 * 60 * 1000L)
        }
    }

    private fun buildNotification(alarmId: Long, alarm: AlarmEntity? = null): Notification {
        val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Creating a channel that already exists is allowed, so this runs on every build.
        nm.createNotificationChannel(
            NotificationChannel(CHANNEL_ALARM, "Wecker", NotificationManager.IMPORTANCE_HIGH)
        )

        // FLAG_UPDATE_CURRENT makes the second build, which has alarm data, replace the extras of
        // the first build's activity intent.
        val openIntent = PendingIntent.getActivity(
            this, alarmId.toInt(),
            Intent(this, AlarmRingingActivity::class.java)
                .putExtra(EXTRA_ALARM_ID, alarmId)
                .putExtra(EXTRA_LABEL, alarm?.label ?: "")
                .putExtra(EXTRA_HOUR, alarm?.hour ?: 0)
                .putExtra(EXTRA_MINUTE, alarm?.minute ?: 0),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val snoozeIntent = PendingIntent.getService(
            this, alarmId.toInt(),
            Intent(this, AlarmRingingService::class.java).setAction(ACTION_SNOOZE),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        // Request code alarmId+1 and the STOP action keep this PendingIntent separate from the
        // snooze one.
        val stopIntent = PendingIntent.getService(
            this, alarmId.toInt() + 1,
            Intent(this, AlarmRingingService::class.java).setAction(ACTION_STOP),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        return NotificationCompat.Builder(this, CHANNEL_ALARM)
            .setContentTitle("Wecker")
            .setContentText("Zeit zum Aufstehen")
            .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setFullScreenIntent(openIntent, true)
            .addAction(0, "Schlummern", snoozeIntent)
            .addAction(0, "Stop", stopIntent)
            .setOngoing(true)
            .build()
    }

    private fun stopForegroundCompat() {
        // REMOVE takes the notification down along with foreground state.
        stopForeground(STOP_FOREGROUND_REMOVE)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Sound stops first, then the wake lock is released. Scope cancellation last also aborts a
        // pending stop check.
        stopSoundAndEscalation()
        wakeLock?.let { if (it.isHeld) it.release() }
        scope.cancel()
    }

    /**
     * The service is used only through start intents, never bound.
     */
    override fun onBind(intent: Intent?): IBinder? = null
}

/** Plays [uri] as an alarm, looping at [volume]; the emergency alarm rings through it too. */
internal fun startLoopingAlarmSound(context: Context, uri: Uri, volume: Float): MediaPlayer =
    MediaPlayer().apply {
        // USAGE_ALARM plays on the alarm stream and follows the alarm volume rather than media
        // volume.
        setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
        )
        setDataSource(context, uri)
        isLooping = true
        setVolume(volume, volume)
        // prepare is synchronous and throws if the URI cannot be opened. The exception goes to the
        // caller, and start is never reached.
        prepare()
        start()
    }
