package de.bellevan.nocturn.alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import dagger.hilt.android.qualifiers.ApplicationContext
import de.bellevan.nocturn.MainActivity
import de.bellevan.nocturn.data.db.AlarmEntity
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import javax.inject.Inject
import javax.inject.Singleton

/** Intent-Extra: ID des auszulösenden Weckers. */
const val EXTRA_ALARM_ID = "extra_alarm_id"

/** Intent-Extra: true, wenn der Receiver einen Snooze-Alarm auslöst. */
const val EXTRA_IS_SNOOZE = "extra_is_snooze"

private const val ACTION_SNOOZE_ALARM = "de.bellevan.nocturn.action.SNOOZE_ALARM"

/**
 * Plant und storniert Wecker über den [AlarmManager].
 *
 * Mit Exact-Alarm-Berechtigung wird setAlarmClock verwendet, ohne Berechtigung
 * greift der Fallback setAndAllowWhileIdle.
 */
@Singleton
class AlarmScheduler @Inject constructor(
    @ApplicationContext private val context: Context,
    private val wakeWindowResolver: WakeWindowResolver,
) {
    /**
     * The system service is looked up once and reused for every call.
     */
    private val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    fun canScheduleExactAlarms(): Boolean = alarmManager.canScheduleExactAlarms()

    /**
     * Plant den nächsten Auslösezeitpunkt des Weckers. Aktiviert → setzen, deaktiviert → canceln.
     *
     * Gibt es keinen nächsten Auslösezeitpunkt, wird nichts geplant.
     */
    suspend fun schedule(alarm: AlarmEntity) {
        // A disabled alarm is cancelled, and any pending snooze for its ID goes with it.
        if (!alarm.enabled) {
            cancel(alarm.id)
            return
        }
        nextTriggerMillis(alarm)?.let { scheduleExact(alarm.id, it, isSnooze = false) }
    }

    /** Nächster Auslösezeitpunkt des Weckers in Epoch-Millis — oder `null`, wenn keiner ansteht. */
    private suspend fun nextTriggerMillis(alarm: AlarmEntity): Long? {
        // Times use the zone current at this call, so a later zone change needs a reschedule.
        val now = LocalDateTime.now(ZoneId.systemDefault())
        // Nachzieh-Wecker: einmalig am gespeicherten Tag, nur solange dieser Zeitpunkt noch bevorsteht
        alarm.autoShiftWakeupEpochDay?.let { epochDay ->
            val wakeTime = LocalDate.ofEpochDay(epochDay).atTime(alarm.hour, alarm.minute)
            // A past shift wake-up returns null, with no fallback to the rotation or weekday
            // rules, so nothing is scheduled.
            return if (wakeTime.isAfter(now)) {
                wakeTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
            } else {
                null
            }
        }
        // Rotations- und Stundenplan-Wecker berechnet der WakeWindowResolver (sie klingeln, wenn
        // das Weckfenster öffnet); lose Wecker folgen ihrer Wochentags-Maske
        if (alarm.rotationId != null || alarm.timetableJobId != null) {
            return wakeWindowResolver.nextOccurrence(alarm, now)
                ?.earliest
                ?.atZone(ZoneId.systemDefault())
                ?.toInstant()
                ?.toEpochMilli()
        }
        return AlarmRepeat.nextTrigger(alarm.hour, alarm.minute, alarm.repeatDays, now)
            .atZone(ZoneId.systemDefault())
            .toInstant()
            .toEpochMilli()
    }

    /** Plant einen Snooze-Alarm zur frei wählbaren Zeit [triggerAtMillis]. */
    fun scheduleSnooze(alarmId: Long, triggerAtMillis: Long) {
        scheduleExact(alarmId, triggerAtMillis, isSnooze = true)
    }

    fun cancel(alarmId: Long) {
        alarmManager.cancel(pendingIntentFor(alarmId))
        alarmManager.cancel(pendingIntentFor(alarmId, isSnooze = true))
    }

    private fun scheduleExact(alarmId: Long, triggerAtMillis: Long, isSnooze: Boolean) {
        val pendingIntent = pendingIntentFor(alarmId, isSnooze)
        // Without the exact-alarm permission, the alarm is inexact and can fire later than
        // `triggerAtMillis`.
        if (alarmManager.canScheduleExactAlarms()) {
            // The system's upcoming-alarm entry opens the app; only the operation fires the alarm.
            val showIntent = PendingIntent.getActivity(
                context,
                alarmId.toInt(),
                Intent(context, MainActivity::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
            alarmManager.setAlarmClock(
                AlarmManager.AlarmClockInfo(triggerAtMillis, showIntent),
                pendingIntent,
            )
        } else {
            // Fallback ohne Berechtigung
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent)
        }
    }

    /**
     * Matching ignores extras, so the snooze intent carries its own action: the regular and
     * snooze alarms of one ID are two PendingIntents, a snooze does not replace the next regular
     * occurrence, and `cancel` removes both.
     */
    private fun pendingIntentFor(alarmId: Long, isSnooze: Boolean = false): PendingIntent {
        val intent = Intent(context, AlarmReceiver::class.java).apply {
            if (isSnooze) action = ACTION_SNOOZE_ALARM
            putExtra(EXTRA_ALARM_ID, alarmId)
            putExtra(EXTRA_IS_SNOOZE, isSnooze)
        }
        // requestCode aus der Wecker-ID; der Snooze unterscheidet sich durch seine Action
        return PendingIntent.getBroadcast(
            context,
            alarmId.toInt(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }
}
