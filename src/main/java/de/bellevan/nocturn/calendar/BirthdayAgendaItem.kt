/*
 * Agenda row for a birthday, carrying an optional photo URI besides title and color.
 */
package de.bellevan.nocturn.calendar

data class BirthdayAgendaItem(
    override val title: String,
    override val subtitle: String?,
    val photoUri: String?,
    override val colorArgb: Int,
) : DayAgendaItem
