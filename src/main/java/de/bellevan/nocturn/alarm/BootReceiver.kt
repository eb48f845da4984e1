/*
 * Restores scheduled work after a device reboot. goAsync keeps the broadcast open while a
 * coroutine on the IO dispatcher runs three steps in order: shift wake-up alarms are synced first,
 * then one snapshot of all alarms is read and each enabled one is rescheduled, then appointments
 * with reminders are rescheduled.
 */
package de.bellevan.nocturn.alarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import dagger.hilt.android.AndroidEntryPoint
import de.bellevan.nocturn.calendar.AppointmentReminderScheduler
import de.bellevan.nocturn.calendar.ShiftWakeupAlarmSyncer
import de.bellevan.nocturn.data.db.AppointmentDao
import de.bellevan.nocturn.data.repository.AlarmRepository
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Stellt nach einem Geräte-Neustart alle aktivierten Wecker und die
 * Termin-Erinnerungen wieder her.
 */
@AndroidEntryPoint(BroadcastReceiver::class)
class BootReceiver : Hilt_BootReceiver() {

    @Inject lateinit var alarmRepository: AlarmRepository

    @Inject lateinit var alarmScheduler: AlarmScheduler

    @Inject lateinit var appointmentReminderScheduler: AppointmentReminderScheduler

    @Inject lateinit var appointmentDao: AppointmentDao

    @Inject lateinit var shiftWakeupAlarmSyncer: ShiftWakeupAlarmSyncer

    override fun onReceive(context: Context, intent: Intent) {
        // The Hilt base class injects the fields here, so this call must come before they are
        // used.
        super.onReceive(context, intent)
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return
        // The pending result must be finished exactly once; the finally block does this even if a
        // step throws.
        val pending = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Zuerst die Nachzieh-Wecker der Schichtpläne abgleichen,
                // bevor die Wecker geplant werden
                shiftWakeupAlarmSyncer.sync()
                // first() takes only the current list from the flow instead of collecting it
                // indefinitely.
                val all = alarmRepository.observeAll().first()
                // An enabled auto-shift alarm whose stored day has already passed gets no trigger
                // from schedule.
                all.filter { it.enabled }.forEach { alarmScheduler.schedule(it) }
                // Termin-Erinnerungen neu planen
                val withReminder = appointmentDao.getAllWithReminder()
                withReminder.forEach { appointmentReminderScheduler.schedule(it) }
            } finally {
                pending.finish()
            }
        }
    }
}
