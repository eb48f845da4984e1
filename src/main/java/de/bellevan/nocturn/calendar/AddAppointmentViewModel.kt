/*
 * Checks a new appointment and stores it through CalendarRepository. The write runs in the view
 * model's coroutine scope, and the caller is told once it finishes.
 */
package de.bellevan.nocturn.calendar

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.bellevan.nocturn.data.db.AppointmentPriority
import de.bellevan.nocturn.data.repository.CalendarRepository
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class AddAppointmentViewModel @Inject constructor(
    private val calendarRepository: CalendarRepository,
) : ViewModel() {
    fun save(
        title: String,
        location: String,
        description: String,
        startEpochMillis: Long,
        endEpochMillis: Long,
        allDay: Boolean,
        priority: AppointmentPriority = AppointmentPriority.NORMAL,
        reminderMinutesBefore: Int? = null,
        onSaved: () -> Unit
    ) {
        // A blank or whitespace-only title drops the save silently, and onSaved is never called.
        if (title.isBlank()) return
        viewModelScope.launch {
            // The end is clamped to the start, so start 5000 with end 3000 stores end 5000. The
            // work is cancelled if the view model is cleared before it finishes.
            calendarRepository.addAppointment(
                title = title,
                location = location,
                description = description,
                startEpochMillis = startEpochMillis,
                endEpochMillis = maxOf(startEpochMillis, endEpochMillis),
                allDay = allDay,
                priority = priority,
                reminderMinutesBefore = reminderMinutesBefore
            )
            // Runs only after addAppointment has returned.
            onSaved()
        }
    }
}
