/*
 * Posts a reminder notification when an appointment alarm fires. onReceive reads the appointment
 * id that AppointmentReminderScheduler put in the intent, then loads the row from AppointmentDao
 * on an IO coroutine while goAsync keeps the broadcast alive. It hands title, location and start
 * time to showNotification. That method makes sure the channel exists, formats the start time in
 * the device zone, and builds a notification whose tap opens MainActivity on the calendar.
 */
package de.bellevan.nocturn.calendar

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import dagger.hilt.android.AndroidEntryPoint
import de.bellevan.nocturn.EXTRA_OPEN_CALENDAR
import de.bellevan.nocturn.MainActivity
import de.bellevan.nocturn.data.db.AppointmentDao
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Offset added to the appointment id to form the notification id, so appointment 42 posts as
 * notification 3042 and a later reminder for it replaces the earlier one.
 */
private const val NOTIFICATION_ID_BASE = 3000

const val CHANNEL_APPOINTMENT_REMINDERS = "appointment_reminders"

@AndroidEntryPoint
class AppointmentReminderReceiver : Hilt_AppointmentReminderReceiver() {

    @Inject lateinit var appointmentDao: AppointmentDao

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        val appointmentId = intent.getLongExtra(EXTRA_APPOINTMENT_ID, -1L)
        // -1 is the default when the extra is missing, so an intent without an id posts nothing.
        if (appointmentId == -1L) return
        // goAsync lets the database read outlive onReceive; finish has to run on every path,
        // including an appointment that no longer exists, which is why it sits in finally.
        val pendingResult = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val appointment = appointmentDao.getById(appointmentId) ?: return@launch
                showNotification(
                    context = context,
                    appointmentId = appointmentId,
                    title = appointment.title,
                    location = appointment.location,
                    startEpochMillis = appointment.startEpochMillis,
                )
            } finally {
                pendingResult.finish()
            }
        }
    }

    private fun showNotification(
        context: Context,
        appointmentId: Long,
        title: String,
        location: String,
        startEpochMillis: Long,
    ) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = NotificationChannel(
            CHANNEL_APPOINTMENT_REMINDERS,
            "Termin-Erinnerungen",
            NotificationManager.IMPORTANCE_DEFAULT,
        )
        // Creating a channel whose id already exists does not reset the user's settings for it, so
        // this runs on every notification.
        manager.createNotificationChannel(channel)

        val timeStr = Instant.ofEpochMilli(startEpochMillis)
            .atZone(ZoneId.systemDefault())
            .format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm"))
        // A blank location leaves only the formatted time; otherwise the location follows after a
        // middle dot.
        val body = if (location.isBlank()) timeStr else "$timeStr · $location"

        val launchIntent = Intent(context, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            putExtra(EXTRA_OPEN_CALENDAR, true)
        }
        // The appointment id as Int is the request code, so each appointment gets its own
        // PendingIntent, and UPDATE_CURRENT refreshes the extras of an existing one.
        val pendingIntent = PendingIntent.getActivity(
            context,
            appointmentId.toInt(),
            launchIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

        val notification = NotificationCompat.Builder(context, CHANNEL_APPOINTMENT_REMINDERS)
            .setContentTitle(title.ifBlank { "Termin" })
            .setContentText(body)
            .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()

        manager.notify(NOTIFICATION_ID_BASE + appointmentId.toInt(), notification)
    }
}
