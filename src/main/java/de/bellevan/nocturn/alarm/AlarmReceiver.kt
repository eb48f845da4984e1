package de.bellevan.nocturn.alarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import dagger.hilt.android.AndroidEntryPoint
import de.bellevan.nocturn.data.repository.AlarmRepository
import de.bellevan.nocturn.ringing.ACTION_RING
import de.bellevan.nocturn.ringing.AlarmRingingService
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Empfängt ausgelöste Alarme.
 * Aufgaben:
 *  1. Alarm-Daten aus DB laden
 *  2. AlarmRingingService als Foreground Service starten
 *  3. Bei Wiederholungs-Alarmen: nächsten Alarm neu einplanen
 */
@AndroidEntryPoint
class AlarmReceiver : Hilt_AlarmReceiver() {

    @Inject lateinit var alarmRepository: AlarmRepository
    @Inject lateinit var alarmScheduler: AlarmScheduler

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        val alarmId = intent.getLongExtra(EXTRA_ALARM_ID, -1L)
        // -1 is the default when the extra is missing; such broadcasts are ignored.
        if (alarmId == -1L) return
        // Snooze wird explizit über den Intent-Extra markiert, damit ein Snooze
        // auch bei deaktiviertem Alarm klingelt.
        val isSnooze = intent.getBooleanExtra(EXTRA_IS_SNOOZE, false)

        // goAsync keeps the broadcast alive while the lookup runs off the main thread. finish()
        // sits in finally so every path, including the early returns, releases it.
        val pendingResult = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val entity = alarmRepository.getById(alarmId) ?: return@launch
                // A deleted alarm never rings. A disabled alarm rings only as a snooze.
                if (!isSnooze && !entity.enabled) return@launch

                // AlarmRingingService starten
                val serviceIntent = Intent(context, AlarmRingingService::class.java).apply {
                    action = ACTION_RING
                    putExtra(EXTRA_ALARM_ID, alarmId)
                }
                ContextCompat.startForegroundService(context, serviceIntent)

                // Snooze oder Einmal-Alarm: kein Reschedule
                if (isSnooze) return@launch
                // Repeating alarms, and alarms linked to a rotation or timetable job, are
                // scheduled again after firing. Plain one-time alarms are switched off, so that
                // a reboot or a later save does not arm them again.
                val hasRepeat = entity.repeatDays != 0
                val isLinked = entity.rotationId != null || entity.timetableJobId != null
                if (hasRepeat || isLinked) {
                    alarmScheduler.schedule(entity)
                } else {
                    alarmRepository.save(entity.copy(enabled = false))
                }
            } finally {
                pendingResult.finish()
            }
        }
    }
}
