/*
 * Agenda row whose start and end are minutes of the day, so 90 means 01:30.
 */
package de.bellevan.nocturn.calendar

data class TimedAgendaItem(
    override val title: String,
    override val subtitle: String?,
    val startMinuteOfDay: Int,
    val endMinuteOfDay: Int,
    override val colorArgb: Int,
) : DayAgendaItem
