package de.bellevan.nocturn.calendar

import de.bellevan.nocturn.data.db.JobEntity
import de.bellevan.nocturn.data.db.ManualShiftEntryEntity
import de.bellevan.nocturn.data.db.ShiftEntity
import java.time.LocalDate

internal fun manualShiftDayEntries(
    entries: List<ManualShiftEntryEntity>,
    shifts: List<ShiftEntity>,
    jobs: List<JobEntity>,
): List<Pair<LocalDate, CalendarDayEntry>> {
    // With duplicate ids, the last shift wins.
    val shiftById = shifts.associateBy { it.id }
    val jobNameById = jobs.associateBy({ it.id }, { it.name })
    return entries.mapNotNull { entry ->
        val shift = shiftById[entry.shiftId] ?: return@mapNotNull null
        LocalDate.ofEpochDay(entry.dateEpochDay) to ShiftDayEntry(
            jobName = jobNameById[entry.jobId] ?: "",
            shiftName = shift.name,
            colorArgb = shift.colorArgb,
        )
    }
}
