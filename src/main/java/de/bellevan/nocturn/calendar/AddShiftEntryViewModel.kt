/*
 * Backs a form for entering a worked shift by hand. It lists all jobs, lets one be selected, and
 * streams that job's shifts, switching streams whenever the selection changes. Saving writes the
 * entry and then resyncs shift wakeup alarms before reporting back.
 */
package de.bellevan.nocturn.calendar

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.bellevan.nocturn.data.db.JobEntity
import de.bellevan.nocturn.data.db.ShiftEntity
import de.bellevan.nocturn.data.repository.CalendarRepository
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class AddShiftEntryViewModel @Inject constructor(
    private val calendarRepository: CalendarRepository,
    private val shiftWakeupAlarmSyncer: ShiftWakeupAlarmSyncer,
) : ViewModel() {
    /**
     * The query stays alive for 5 seconds after the last collector leaves, and the list starts out
     * empty.
     */
    val jobs: StateFlow<List<JobEntity>> =
        calendarRepository.observeJobs()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    private val _selectedJobId = MutableStateFlow<Long?>(null)
    val selectedJobId: StateFlow<Long?> = _selectedJobId

    /**
     * Each new selection cancels the previous job's query. Until selectJob is called, the id is
     * null and the list stays empty.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val shiftsForSelectedJob: StateFlow<List<ShiftEntity>> =
        _selectedJobId
            .flatMapLatest { jobId -> jobId?.let { calendarRepository.observeShiftsForJob(it) } ?: flowOf(emptyList()) }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    fun selectJob(jobId: Long) {
        _selectedJobId.value = jobId
    }

    /**
     * Uses the jobId passed in, not selectedJobId.
     */
    fun save(jobId: Long, shiftId: Long, epochDay: Long, onSaved: () -> Unit) {
        viewModelScope.launch {
            calendarRepository.saveManualShiftEntry(jobId, shiftId, epochDay)
            // Alarms resync only after the entry is written, and onSaved waits for both.
            shiftWakeupAlarmSyncer.sync()
            onSaved()
        }
    }
}
