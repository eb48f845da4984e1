/*
 * Sealed base for calendar day entries, each exposing a display label and an ARGB colour.
 */
package de.bellevan.nocturn.calendar

sealed interface CalendarDayEntry {
    val label: String
    val colorArgb: Int
}
