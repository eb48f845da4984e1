/*
 * Sets and clears the alarms that wake AppointmentReminderReceiver before an appointment starts.
 * schedule and cancel both build their PendingIntent through pendingIntentFor, so the same request
 * code and intent let cancel match an alarm that was set earlier.
 */
package de.bellevan.nocturn.calendar

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import dagger.hilt.android.qualifiers.ApplicationContext
import de.bellevan.nocturn.data.db.AppointmentEntity
import javax.inject.Inject
import javax.inject.Singleton

const val EXTRA_APPOINTMENT_ID = "extra_appointment_id"

@Singleton
class AppointmentReminderScheduler @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    private val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    fun schedule(appointment: AppointmentEntity) {
        // Clearing first means an edited appointment's old alarm is replaced, and removing the
        // reminder or moving it into the past leaves no alarm.
        cancel(appointment.id)
        val minutesBefore = appointment.reminderMinutesBefore ?: return
        // Example: a start at 10:00 with 15 minutes before triggers at 09:45; a trigger at or
        // before now is skipped rather than fired at once.
        val triggerAt = appointment.startEpochMillis - (minutesBefore * 60_000L)
        if (triggerAt <= System.currentTimeMillis()) return
        val pendingIntent = pendingIntentFor(appointment.id)
        // Without exact-alarm permission the inexact variant is used, which the system may deliver
        // later than triggerAt.
        if (alarmManager.canScheduleExactAlarms()) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent)
        } else {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent)
        }
    }

    fun cancel(appointmentId: Long) {
        alarmManager.cancel(pendingIntentFor(appointmentId))
    }

    private fun pendingIntentFor(appointmentId: Long): PendingIntent {
        val intent = Intent(context, AppointmentReminderReceiver::class.java).apply {
            putExtra(EXTRA_APPOINTMENT_ID, appointmentId)
        }
        return PendingIntent.getBroadcast(
            context,
            appointmentId.toInt(),
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
    }
}
