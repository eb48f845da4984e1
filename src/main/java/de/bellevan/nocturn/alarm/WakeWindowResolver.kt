/*
 * Works out when an alarm should next wake and when its current wake window ends, from either a
 * rotation's calendar entries and shifts or a timetable job's first lesson per weekday. Both
 * public methods check the alarm's rotationId before its timetableJobId and build WakeOccurrence
 * values from a start time plus earliest and latest offsets. Rotation lookups walk forward through
 * calendar entries up to a fixed count, while timetable lookups scan eight consecutive days. All
 * data is read through CalendarRepository, and the resolver keeps no other state.
 */
package de.bellevan.nocturn.alarm

import de.bellevan.nocturn.data.db.AlarmEntity
import de.bellevan.nocturn.data.repository.CalendarRepository
import java.time.LocalDate
import java.time.LocalDateTime
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Ermittelt für einen [AlarmEntity] die Weckzeitpunkte aus Dienstplan
 * (Rotation) oder Stundenplan, ohne Android-Systemwecker zu berühren.
 */
@Singleton
class WakeWindowResolver @Inject constructor(
    private val calendarRepository: CalendarRepository
) {
    /**
     * Returns null when the alarm has neither id; if both are set, the rotation wins.
     */
    suspend fun nextOccurrence(
        alarm: AlarmEntity,
        from: LocalDateTime
    ): WakeOccurrence? = when {
        alarm.rotationId != null -> nextRotationOccurrence(alarm.rotationId, from)
        alarm.timetableJobId != null -> nextTimetableOccurrence(alarm.timetableJobId, from)
        else -> null
    }

    /**
     * Liefert die Obergrenze des aktuellen Weckfensters. Heutige und gestrige
     * Endzeiten decken mitternachtsüberschreitende Schichten ab.
     */
    suspend fun currentDeadline(
        alarm: AlarmEntity,
        now: LocalDateTime
    ): LocalDateTime? {
        if (alarm.rotationId == null && alarm.timetableJobId == null) return null
        // Checks today first, then yesterday, so a shift whose window started before midnight
        // still yields a deadline. The first date with any occurrence decides, and its deadline is
        // returned without comparing it to now.
        for (offset in 0 downTo -1) {
            val date = now.toLocalDate().plusDays(offset.toLong())
            val occurrence = when {
                alarm.rotationId != null -> occurrenceFromRotationDate(alarm.rotationId, date)
                alarm.timetableJobId != null -> occurrenceFromTimetableDate(alarm.timetableJobId, date)
                else -> null
            }
            occurrence?.let { return it.deadline }
        }
        return null
    }

    private suspend fun occurrenceFromRotationDate(
        rotationId: Long,
        date: LocalDate
    ): WakeOccurrence? {
        val shifts = shiftsOnRotationDate(rotationId, date.toEpochDay())
        // Picks the earliest start by minutes since midnight, so 06:30 (390) beats 07:00 (420).
        // Returns null when the day has no resolvable shift.
        val earliestStart = shifts.minByOrNull { it.startHour * 60 + it.startMinute }
            ?: return null
        return WakeOccurrence(
            wakeTime = date.atTime(earliestStart.startHour, earliestStart.startMinute),
            earliestWakeOffsetMinutes = earliestStart.earliestWakeOffsetMinutes,
            latestWakeupOffsetMinutes = earliestStart.latestWakeupOffsetMinutes
        )
    }

    /** The shifts of the rotation's entries on that day; entries without a known shift are dropped. */
    private suspend fun shiftsOnRotationDate(rotationId: Long, epochDay: Long) =
        calendarRepository.getCalendarEntriesForDateAndRotation(rotationId, epochDay)
            .mapNotNull { it.shiftId }
            .mapNotNull { calendarRepository.getShift(it) }

    private suspend fun occurrenceFromTimetableDate(
        jobId: Long,
        date: LocalDate
    ): WakeOccurrence? {
        // DayOfWeek.value runs from 1 for Monday to 7 for Sunday, so Sunday becomes 6.
        val dow = date.dayOfWeek.value - 1 // Mon=0
        val lesson = calendarRepository.getFirstLessonForWeekday(jobId, dow)
            ?: return null
        return WakeOccurrence(
            wakeTime = date.atTime(lesson.startHour, lesson.startMinute),
            earliestWakeOffsetMinutes = lesson.earliestWakeOffsetMinutes,
            latestWakeupOffsetMinutes = lesson.latestWakeupOffsetMinutes
        )
    }

    private suspend fun nextRotationOccurrence(
        rotationId: Long,
        from: LocalDateTime
    ): WakeOccurrence? {
        var searchEpochDay = from.toLocalDate().toEpochDay()
        // Caps the number of repository queries at MAX_LOOKAHEAD_ENTRIES. The walk ends early once
        // no further entry with a shift exists.
        repeat(MAX_LOOKAHEAD_ENTRIES) {
            val calendarEntry = calendarRepository.getNextCalendarEntryWithShift(
                rotationId,
                searchEpochDay
            ) ?: return null
            val shift = calendarEntry.shiftId?.let { calendarRepository.getShift(it) }
            // An entry whose shift id does not resolve is skipped by moving the search to the
            // following day.
            if (shift == null) {
                searchEpochDay = calendarEntry.dateEpochDay + 1
                return@repeat
            }
            val candidate = WakeOccurrence(
                wakeTime = LocalDate.ofEpochDay(calendarEntry.dateEpochDay)
                    .atTime(shift.startHour, shift.startMinute),
                earliestWakeOffsetMinutes = shift.earliestWakeOffsetMinutes,
                latestWakeupOffsetMinutes = shift.latestWakeupOffsetMinutes
            )
            // Uses a strict comparison, so a shift whose wake window opens exactly at from is
            // skipped.
            if (candidate.earliest.isAfter(from)) return candidate
            // A later shift on the same day may still lie ahead; the earliest such window wins.
            val date = LocalDate.ofEpochDay(calendarEntry.dateEpochDay)
            // The first entry's shift may already have opened, while another shift on that day
            // lies ahead. For example, with from at 08:00, a 06:00 shift is passed over and a
            // 14:00 shift on the same day is returned.
            shiftsOnRotationDate(rotationId, calendarEntry.dateEpochDay)
                .map { WakeOccurrence(date.atTime(it.startHour, it.startMinute), it.earliestWakeOffsetMinutes, it.latestWakeupOffsetMinutes) }
                .filter { it.earliest.isAfter(from) }
                .minByOrNull { it.earliest }
                ?.let { return it }
            // No window on this day opens after from, so the search moves to the next day.
            searchEpochDay = calendarEntry.dateEpochDay + 1
        }
        return null
    }

    private suspend fun nextTimetableOccurrence(
        jobId: Long,
        from: LocalDateTime
    ): WakeOccurrence? {
        // The range 0..7 covers eight days, so the same weekday a week later is reached when
        // today's window has already opened.
        for (offset in 0..7) {
            val date = from.toLocalDate().plusDays(offset.toLong())
            val occurrence = occurrenceFromTimetableDate(jobId, date)
                ?: continue
            if (occurrence.earliest.isAfter(from)) return occurrence
        }
        return null
    }
}

private const val MAX_LOOKAHEAD_ENTRIES = 400
