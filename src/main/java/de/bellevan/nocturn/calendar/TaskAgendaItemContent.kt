package de.bellevan.nocturn.calendar

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Item content for the day's task list: renders a [TaskCard] for the task at the given index,
 * with its handler remembered per view model and task.
 */
internal class TaskAgendaItemContent(
    private val items: List<TaskAgendaItem>,
    private val viewModel: CalendarDayViewModel,
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val task = items[index]
        // Keyed on both so a slot that now shows a different task gets a new handler, while
        // recomposition reuses the same one.
        val onClick = remember(viewModel, task) { TaskClickHandler(viewModel, task) }
        TaskCard(task, onClick)
    }
}
