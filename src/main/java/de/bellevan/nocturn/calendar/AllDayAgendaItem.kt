/*
 * Agenda row for an all-day item: title, optional subtitle and ARGB color.
 */
package de.bellevan.nocturn.calendar

data class AllDayAgendaItem(
    override val title: String,
    override val subtitle: String?,
    override val colorArgb: Int,
) : DayAgendaItem
