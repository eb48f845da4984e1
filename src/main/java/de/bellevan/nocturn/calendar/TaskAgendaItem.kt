/*
 * Agenda row for a task that adds its id and completion flag to the shared title, subtitle and
 * colour.
 */
package de.bellevan.nocturn.calendar

data class TaskAgendaItem(
    val taskId: Long,
    override val title: String,
    override val subtitle: String?,
    val completed: Boolean,
    override val colorArgb: Int,
) : DayAgendaItem
