package de.bellevan.nocturn.calendar

import de.bellevan.nocturn.data.db.HolidayEntity
import de.bellevan.nocturn.data.db.HolidaySettingsEntity

import java.time.LocalDate

import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits one filtered list per upstream list. A holiday wholly outside fromEpochDay..toEpochDay
 * gets an empty clamped range, so it adds nothing.
 */
class HolidayFilterCollector(
    private val collector: FlowCollector<List<Pair<LocalDate, CalendarDayEntry>>>,
    private val settings: HolidaySettingsEntity,
    private val fromEpochDay: Long,
    private val toEpochDay: Long
) : FlowCollector<List<HolidayEntity>> {
    /**
     * Types other than PUBLIC and SCHOOL are dropped. Both ends are inclusive: a holiday on days
     * 10..12 with range 11..20 yields days 11 and 12.
     */
    override suspend fun emit(value: List<HolidayEntity>) {
        // Keep only enabled holiday types and expand each one to a day entry per day within the requested range
        collector.emit(value.filter { holiday ->
            (holiday.type == "PUBLIC" && settings.showPublicHolidays) || (holiday.type == "SCHOOL" && settings.showSchoolHolidays)
        }.flatMap { holiday ->
            (maxOf(holiday.startEpochDay, fromEpochDay)..minOf(holiday.endEpochDay, toEpochDay)).map { day ->
                LocalDate.ofEpochDay(day) to HolidayDayEntry(
                    name = holiday.name,
                    isSchool = holiday.type == "SCHOOL",
                    colorArgb = if (holiday.type == "SCHOOL") 0xFF43A047.toInt() else 0xFFE53935.toInt()
                )
            }
        })
    }
}
