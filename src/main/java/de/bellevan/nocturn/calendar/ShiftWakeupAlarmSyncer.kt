/*
 * Keeps one automatic wake-up alarm pointed at the earliest upcoming shift wake-up time. sync
 * loads the shifts with a wake-up configured and collects their occurrences from calendar entries
 * and manual entries, both queried from today's epoch day. It turns each occurrence into a date
 * plus the shift's latest wake-up time and keeps only times after now. It then saves and schedules
 * the earliest of these, reusing the stored auto alarm if one exists. When nothing qualifies, it
 * cancels and deletes that alarm.
 */
package de.bellevan.nocturn.calendar

import de.bellevan.nocturn.alarm.AlarmScheduler
import de.bellevan.nocturn.data.db.AlarmEntity
import de.bellevan.nocturn.data.db.CalendarEntryDao
import de.bellevan.nocturn.data.db.ManualShiftEntryDao
import de.bellevan.nocturn.data.db.ShiftDao
import de.bellevan.nocturn.data.db.ShiftEntity
import de.bellevan.nocturn.data.repository.AlarmRepository
import java.time.LocalDate
import java.time.LocalDateTime
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ShiftWakeupAlarmSyncer @Inject constructor(
    private val shiftDao: ShiftDao,
    private val calendarEntryDao: CalendarEntryDao,
    private val manualShiftEntryDao: ManualShiftEntryDao,
    private val alarmRepository: AlarmRepository,
    private val alarmScheduler: AlarmScheduler,
) {

    suspend fun sync() {
        val shiftsWithWakeup: List<ShiftEntity> = shiftDao.getAllWithWakeupConfigured()
        val existingAlarm = alarmRepository.getAutoShiftWakeupAlarm()
        if (shiftsWithWakeup.isEmpty()) {
            removeExisting(existingAlarm)
            return
        }

        val now = LocalDateTime.now()
        val todayEpochDay = now.toLocalDate().toEpochDay()
        val shiftsById = shiftsWithWakeup.associateBy { it.id }
        val shiftIds = shiftsById.keys.toList()

        // Calendar entries with a null shiftId are dropped, so only entries linked to a configured
        // shift count.
        val calendarOccurrences = calendarEntryDao.getUpcomingForShiftIds(shiftIds, todayEpochDay)
            .mapNotNull { entry ->
                entry.shiftId?.let {
                    ShiftOccurrenceCandidate(shiftId = it, dateEpochDay = entry.dateEpochDay)
                }
            }
        val manualOccurrences = manualShiftEntryDao.getUpcomingForShiftIds(shiftIds, todayEpochDay)
            .map { row ->
                ShiftOccurrenceCandidate(shiftId = row.shiftId, dateEpochDay = row.dateEpochDay)
            }
        // The same date can appear in both lists; only the minimum is used, so duplicates are
        // harmless.
        val occurrences = calendarOccurrences + manualOccurrences

        // Earliest future wake-up time across all upcoming shift occurrences
        val nextRun = occurrences
            .mapNotNull { occurrence ->
                val shift = shiftsById[occurrence.shiftId] ?: return@mapNotNull null
                // A shift with no latest hour gives no candidate, and a missing minute counts as
                // 0.
                val latestWakeupHour = shift.latestWakeupHour ?: return@mapNotNull null
                val wakeupTime = LocalDate.ofEpochDay(occurrence.dateEpochDay)
                    .atTime(latestWakeupHour, shift.latestWakeupMinute ?: 0)
                // Today's 06:00 wake-up is dropped once it is 07:30, so a later occurrence wins.
                if (!wakeupTime.isAfter(now)) return@mapNotNull null
                Triple(wakeupTime, shift, occurrence.dateEpochDay)
            }
            .minByOrNull { it.first }

        if (nextRun == null) {
            removeExisting(existingAlarm)
            return
        }

        val (wakeupTime, shift, sourceEpochDay) = nextRun
        // Copying the existing alarm keeps its id, and the fields below overwrite its earlier
        // values.
        val alarm = (existingAlarm ?: AlarmEntity(hour = wakeupTime.hour, minute = wakeupTime.minute)).copy(
            hour = wakeupTime.hour,
            minute = wakeupTime.minute,
            enabled = true,
            label = "Schicht: ${shift.name}",
            repeatDays = 0,
            autoShiftWakeupEpochDay = sourceEpochDay,
        )
        val id = alarmRepository.save(alarm)
        // Uses the id returned by save, so a newly created alarm is scheduled under its stored id.
        alarmScheduler.schedule(alarm.copy(id = id))
    }

    private suspend fun removeExisting(existingAlarm: AlarmEntity?) {
        // Does nothing when no alarm exists; otherwise it cancels the scheduled alarm before
        // deleting the row.
        existingAlarm ?: return
        alarmScheduler.cancel(existingAlarm.id)
        alarmRepository.delete(existingAlarm)
    }
}
