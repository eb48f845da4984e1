/*
 * Day entry for an appointment, showing its title as the label, with id and priority attached.
 */
package de.bellevan.nocturn.calendar

data class AppointmentDayEntry(
    val appointmentId: Long,
    val title: String,
    val priority: String,
    override val colorArgb: Int,
) : CalendarDayEntry {
    override val label: String get() = title
}
