/*
 * Calendar day entry for a shift whose label is always shiftName, never jobName.
 */
package de.bellevan.nocturn.calendar

data class ShiftDayEntry(
    val jobName: String,
    val shiftName: String,
    override val colorArgb: Int
) : CalendarDayEntry {
    override val label: String get() = shiftName
}
