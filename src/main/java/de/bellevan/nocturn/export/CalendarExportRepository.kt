/*
 * Builds a per-date map of labelled, coloured entries for an export range from one snapshot of
 * each calendar and holiday flow in the two repositories. Shift assignments, manual shifts,
 * multi-day appointments and, when settings enable them, holidays are turned into entries in that
 * order. All of them go through one helper that drops dates outside the range, so each day's list
 * keeps that insertion order. Holiday data is loaded for every year the range touches before the
 * holiday flow is read.
 */
package de.bellevan.nocturn.export

import de.bellevan.nocturn.calendar.PUBLIC_HOLIDAY_COLOR_ARGB
import de.bellevan.nocturn.calendar.SCHOOL_HOLIDAY_COLOR_ARGB
import de.bellevan.nocturn.data.repository.CalendarRepository
import de.bellevan.nocturn.holidays.HolidayRepository
import java.time.LocalDate
import javax.inject.Inject
import kotlinx.coroutines.flow.first

class CalendarExportRepository @Inject constructor(
    private val calendarRepository: CalendarRepository,
    private val holidayRepository: HolidayRepository
) {

    /**
     * Both bounds are inclusive epoch days. A day with nothing to show gets no key in the returned
     * map, and if fromEpochDay is greater than toEpochDay every entry is dropped and the map is
     * empty.
     */
    suspend fun getEntriesForRange(
        fromEpochDay: Long,
        toEpochDay: Long
    ): Map<LocalDate, List<ExportDayEntry>> {

        // Each flow is read once with first(), so the result is a snapshot that later changes do
        // not affect. first() throws if a flow completes without emitting.
        val calendarEntries = calendarRepository
            .observeCalendarEntries(fromEpochDay, toEpochDay)
            .first()

        // Shifts and jobs are loaded without a range because entries may reference any of them by
        // id.
        val shifts = calendarRepository
            .observeAllShifts()
            .first()

        val jobs = calendarRepository
            .observeJobs()
            .first()

        val appointments = calendarRepository
            .observeAppointments(
                fromEpochDay = fromEpochDay,
                toEpochDay = toEpochDay
            )
            .first()

        val manualShiftEntries = calendarRepository
            .observeManualShifts(
                fromEpochDay = fromEpochDay,
                toEpochDay = toEpochDay
            )
            .first()

        // With duplicate ids, associateBy keeps the last element for each key.
        val shiftsById = shifts.associateBy { it.id }
        val jobsById = jobs.associateBy { it.id }

        val result = mutableMapOf<LocalDate, MutableList<ExportDayEntry>>()

        calendarEntries.forEach { entry ->
            val shiftId = entry.shiftId

            // Calendar entries without a shift id are skipped. So is one whose shift id matches no
            // loaded shift, while a missing job only drops the suffix.
            if (shiftId != null) {
                val shift = shiftsById[shiftId] ?: return@forEach
                val job = jobsById[entry.jobId]

                // Shift "Early" with job "Clinic" yields "Early (Clinic)"; a missing, null or
                // blank job name yields just "Early".
                val title = buildString {
                    append(shift.name)

                    if (!job?.name.isNullOrBlank()) {
                        append(" (")
                        append(job?.name)
                        append(")")
                    }
                }

                addEntry(
                    fromEpochDay = fromEpochDay,
                    toEpochDay = toEpochDay,
                    target = result,
                    dateEpochDay = entry.dateEpochDay,
                    entry = ExportDayEntry(
                        label = title,
                        colorArgb = shift.colorArgb
                    )
                )
            }
        }

        // Manual shifts follow the same title and colour rules, and one whose shift is not found
        // is skipped.
        manualShiftEntries.forEach { entry ->
            val shift = shiftsById[entry.shiftId] ?: return@forEach
            val job = jobsById[entry.jobId]

            val title = buildString {
                append(shift.name)

                if (!job?.name.isNullOrBlank()) {
                    append(" (")
                    append(job?.name)
                    append(")")
                }
            }

            addEntry(
                fromEpochDay = fromEpochDay,
                toEpochDay = toEpochDay,
                target = result,
                dateEpochDay = entry.dateEpochDay,
                entry = ExportDayEntry(
                    label = title,
                    colorArgb = shift.colorArgb
                )
            )
        }

        // An appointment adds one entry per day it spans, so days 100..102 give three entries.
        // Days outside the export range are dropped by addEntry, and an appointment ending before
        // it starts adds nothing.
        appointments.forEach { appointment ->
            (appointment.startEpochDay..appointment.endEpochDay).forEach { dateEpochDay ->
                addEntry(
                    fromEpochDay = fromEpochDay,
                    toEpochDay = toEpochDay,
                    target = result,
                    dateEpochDay = dateEpochDay,
                    entry = ExportDayEntry(
                        label = appointment.title,
                        colorArgb = appointment.colorArgb
                    )
                )
            }
        }

        val settings = holidayRepository.observeSettings().first()

        // Holidays are fetched only when settings exist and at least one holiday kind is enabled.
        val shouldLoadHolidays = settings != null &&
                (settings.showPublicHolidays || settings.showSchoolHolidays)

        if (settings != null && shouldLoadHolidays) {

            val fromDate = LocalDate.ofEpochDay(fromEpochDay)
            val toDate = LocalDate.ofEpochDay(toEpochDay)

            // A range from late December to early January ensures both years are loaded before the
            // holiday flow is read.
            for (year in fromDate.year..toDate.year) {
                holidayRepository.ensureYearLoaded(
                    subdivisionCode = settings.subdivisionCode,
                    year = year
                )
            }

            val holidays = holidayRepository
                .observeHolidays(
                    subdivisionCode = settings.subdivisionCode,
                    fromEpochDay = fromEpochDay,
                    toEpochDay = toEpochDay
                )
                .first()

            holidays.forEach { holiday ->
                val isSchoolHoliday = holiday.type == "SCHOOL"

                // Only the type string "SCHOOL" counts as a school holiday; any other type is
                // governed by showPublicHolidays.
                val shouldShowHoliday = when {
                    isSchoolHoliday -> settings.showSchoolHolidays
                    else -> settings.showPublicHolidays
                }

                if (shouldShowHoliday) {
                    // ARGB colors: school holidays vs. public holidays
                    val color = if (isSchoolHoliday) {
                        SCHOOL_HOLIDAY_COLOR_ARGB
                    } else {
                        PUBLIC_HOLIDAY_COLOR_ARGB
                    }

                    // Clamping skips days addEntry would drop anyway. For example, holiday 90..110
                    // with range 100..120 iterates only 100..110.
                    val effectiveStart = maxOf(
                        holiday.startEpochDay,
                        fromEpochDay
                    )

                    val effectiveEnd = minOf(
                        holiday.endEpochDay,
                        toEpochDay
                    )

                    for (dateEpochDay in effectiveStart..effectiveEnd) {
                        // isPublicHoliday is true for every holiday not typed as school.
                        addEntry(
                            fromEpochDay = fromEpochDay,
                            toEpochDay = toEpochDay,
                            target = result,
                            dateEpochDay = dateEpochDay,
                            entry = ExportDayEntry(
                                label = holiday.name,
                                colorArgb = color,
                                isPublicHoliday = !isSchoolHoliday
                            )
                        )
                    }
                }
            }
        }

        return result
    }

    private fun addEntry(
        fromEpochDay: Long,
        toEpochDay: Long,
        target: MutableMap<LocalDate, MutableList<ExportDayEntry>>,
        dateEpochDay: Long,
        entry: ExportDayEntry
    ) {
        // Entries for the same date accumulate in call order, and the list is created on first
        // use.
        if (dateEpochDay !in fromEpochDay..toEpochDay) return

        val date = LocalDate.ofEpochDay(dateEpochDay)

        target
            .getOrPut(date) { mutableListOf() }
            .add(entry)
    }
}
