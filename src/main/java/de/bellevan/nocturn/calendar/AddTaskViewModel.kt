/*
 * Saves a new task from a screen's input through the calendar repository, launching the insert on
 * the view model's coroutine scope and calling back once it completes.
 */
package de.bellevan.nocturn.calendar

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.bellevan.nocturn.data.repository.CalendarRepository
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class AddTaskViewModel @Inject constructor(
    private val calendarRepository: CalendarRepository,
) : ViewModel() {

    fun save(
        title: String,
        notes: String,
        dueEpochDay: Long,
        dueEpochMillis: Long?,
        allDay: Boolean,
        onSaved: () -> Unit,
    ) {
        // A blank or whitespace-only title drops the save silently, and onSaved is never called.
        if (title.isBlank()) return
        viewModelScope.launch {
            // All-day tasks are stored with a null due time whatever dueEpochMillis was passed;
            // onSaved runs only after addTask returns.
            calendarRepository.addTask(
                title = title,
                notes = notes,
                dueEpochDay = dueEpochDay,
                dueEpochMillis = if (allDay) null else dueEpochMillis,
                allDay = allDay,
            )
            onSaved()
        }
    }
}
