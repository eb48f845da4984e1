package de.bellevan.nocturn.calendar

import de.bellevan.nocturn.data.db.TaskEntity

import java.time.LocalDate

import kotlinx.coroutines.flow.FlowCollector

class TaskEntryCollector(
    private val collector: FlowCollector<List<Pair<LocalDate, CalendarDayEntry>>>
) : FlowCollector<List<TaskEntity>> {
    override suspend fun emit(value: List<TaskEntity>) {
        // There is no range or completion filter. Every task becomes one entry on its due day, so
        // the source decides which tasks appear.
        collector.emit(value.map { task ->
            LocalDate.ofEpochDay(task.dueEpochDay) to TaskDayEntry(
                id = task.id,
                title = task.title,
                completed = task.completed,
                colorArgb = task.colorArgb
            )
        })
    }
}
