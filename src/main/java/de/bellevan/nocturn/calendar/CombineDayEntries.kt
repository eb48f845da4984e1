package de.bellevan.nocturn.calendar

import java.time.LocalDate

internal fun combineDayEntries(
    shifts: List<Pair<LocalDate, CalendarDayEntry>>,
    holidays: List<Pair<LocalDate, CalendarDayEntry>>,
    appointments: List<Pair<LocalDate, CalendarDayEntry>>,
    auslandszeiten: List<Pair<LocalDate, CalendarDayEntry>>,
    birthdays: List<Pair<LocalDate, CalendarDayEntry>>,
): Map<LocalDate, List<CalendarDayEntry>> {
    // Per date, entries keep the order shifts, holidays, appointments, auslandszeiten, birthdays;
    // dates without entries get no key.
    val allDayEntries = buildMap<LocalDate, MutableList<CalendarDayEntry>> {
        (shifts + holidays + appointments + auslandszeiten + birthdays).forEach { (date, entry) ->
            getOrPut(date) { mutableListOf() }.add(entry)
        }
    }
    return allDayEntries
}
