/*
 * Exposes one job's record, shifts, rotations and lessons to a screen as StateFlows read from
 * CalendarRepository, all keyed by the jobId taken from saved state. Every edit starts a coroutine
 * in viewModelScope and returns at once, so callers get no result or error back. Saving or
 * deleting a shift calls ShiftWakeupAlarmSyncer.sync() only after the repository call returns,
 * inside the same coroutine.
 */
package de.bellevan.nocturn.calendar

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.bellevan.nocturn.data.db.JobEntity
import de.bellevan.nocturn.data.db.JobMode
import de.bellevan.nocturn.data.db.LessonEntity
import de.bellevan.nocturn.data.db.RotationEntity
import de.bellevan.nocturn.data.db.ShiftEntity
import de.bellevan.nocturn.data.repository.CalendarRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import javax.inject.Inject

@HiltViewModel
class JobDetailViewModel @Inject constructor(
    private val calendarRepository: CalendarRepository,
    private val shiftWakeupAlarmSyncer: ShiftWakeupAlarmSyncer,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * The argument is read as a String and parsed. A missing key throws IllegalStateException and
     * a non-numeric value throws NumberFormatException, both while the ViewModel is being
     * constructed.
     */
    val jobId: Long = checkNotNull(savedStateHandle.get<String>("jobId")).toLong()

    /**
     * This is null until the repository first emits. WhileSubscribed(5_000) keeps the upstream
     * running for 5 seconds after the last collector leaves, so a brief gap such as a
     * configuration change does not restart the query.
     */
    val job: StateFlow<JobEntity?> = calendarRepository.observeJob(jobId)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /**
     * Because the initial value is an empty list, an empty list can mean either that nothing has
     * loaded yet or that the job has no shifts.
     */
    val shifts: StateFlow<List<ShiftEntity>> =
        calendarRepository.observeShiftsForJob(jobId)
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val rotations: StateFlow<List<RotationEntity>> =
        calendarRepository.observeRotationsForJob(jobId)
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val lessons: StateFlow<List<LessonEntity>> =
        calendarRepository.observeLessonsForJob(jobId)
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    fun setMode(mode: JobMode) {
        viewModelScope.launch { calendarRepository.setJobMode(jobId, mode) }
    }

    fun saveShift(shift: ShiftEntity) {
        viewModelScope.launch {
            // If the save throws, the coroutine ends there and sync() does not run.
            calendarRepository.saveShift(shift)
            // The shift changed, so the wakeup alarms must be brought up to date.
            shiftWakeupAlarmSyncer.sync()
        }
    }

    fun deleteShift(shift: ShiftEntity) {
        viewModelScope.launch {
            calendarRepository.deleteShift(shift)
            // The shift is gone, so the wakeup alarms must be brought up to date.
            shiftWakeupAlarmSyncer.sync()
        }
    }

    fun deleteRotation(rotation: RotationEntity) {
        viewModelScope.launch { calendarRepository.deleteRotation(rotation) }
    }

    fun saveLesson(lesson: LessonEntity) {
        viewModelScope.launch { calendarRepository.saveLesson(lesson) }
    }

    fun deleteLesson(lesson: LessonEntity) {
        viewModelScope.launch { calendarRepository.deleteLesson(lesson) }
    }
}
