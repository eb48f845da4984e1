package de.bellevan.nocturn.calendar

import de.bellevan.nocturn.data.db.TaskEntity

import java.time.LocalDate

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Each collect starts a fresh collection of the task flow through a new TaskEntryCollector.
 */
class TaskEntryFlow(
    private val flow: Flow<List<TaskEntity>>
) : Flow<List<Pair<LocalDate, CalendarDayEntry>>> {
    override suspend fun collect(collector: FlowCollector<List<Pair<LocalDate, CalendarDayEntry>>>) {
        flow.collect(TaskEntryCollector(collector))
    }
}
