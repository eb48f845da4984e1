/*
 * Represents a public holiday or a school holiday as a calendar day entry labelled by its name.
 */
package de.bellevan.nocturn.calendar

/** Feiertag oder Schulferien-Eintrag im Kalender. */
data class HolidayDayEntry(
    val name: String,
    val isSchoolHoliday: Boolean,
    override val colorArgb: Int,
) : CalendarDayEntry {
    override val label: String get() = name
}
