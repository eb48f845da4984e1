package de.bellevan.nocturn.calendar

import de.bellevan.nocturn.data.db.AppointmentEntity
import de.bellevan.nocturn.data.db.CalendarEntryEntity
import de.bellevan.nocturn.data.db.JobEntity
import de.bellevan.nocturn.data.db.ShiftEntity
import java.time.LocalDate

internal fun shiftAndAppointmentDayEntries(
    pattern: List<CalendarEntryEntity>,
    shifts: List<ShiftEntity>,
    jobs: List<JobEntity>,
    appointments: List<AppointmentEntity>,
    fromEpochDay: Long,
    toEpochDay: Long,
): List<Pair<LocalDate, CalendarDayEntry>> {
    val shiftById = shifts.associateBy { it.id }
    val jobNameById = jobs.associateBy({ it.id }, { it.name })
    val shiftEntries = pattern.mapNotNull { entry ->
        val shiftId = entry.shiftId ?: return@mapNotNull null
        val shift = shiftById[shiftId] ?: return@mapNotNull null
        LocalDate.ofEpochDay(entry.dateEpochDay) to ShiftDayEntry(
            jobName = jobNameById[entry.jobId] ?: "",
            shiftName = shift.name,
            colorArgb = shift.colorArgb,
        )
    }
    val appointmentEntries = appointments.flatMap { appointment ->
        val days = (appointment.startEpochDay..appointment.endEpochDay)
            .filter { it in fromEpochDay..toEpochDay }
        days.map { epochDay ->
            LocalDate.ofEpochDay(epochDay) to AppointmentDayEntry(
                id = appointment.id,
                title = appointment.title,
                priority = appointment.priority,
                colorArgb = appointment.colorArgb,
            )
        }
    }
    // Shifts come before appointments; only appointments are clipped to the range.
    return shiftEntries + appointmentEntries
}
