/*
 * Calendar day entry for a task; its label gets a "✓ " prefix once completed, so "Report" becomes
 * "✓ Report".
 */
package de.bellevan.nocturn.calendar

data class TaskDayEntry(
    val taskId: Long,
    val title: String,
    val completed: Boolean,
    override val colorArgb: Int,
) : CalendarDayEntry {
    override val label: String
        get() = if (completed) "✓ $title" else title
}
