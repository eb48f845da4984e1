/*
 * Backs a job list screen. The jobs StateFlow mirrors the repository's list, starting empty and
 * keeping the upstream alive for 5 seconds after the last subscriber leaves. Adding and deleting
 * jobs launch repository calls in viewModelScope.
 */
package de.bellevan.nocturn.calendar

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.bellevan.nocturn.data.db.JobEntity
import de.bellevan.nocturn.data.repository.CalendarRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import javax.inject.Inject

@HiltViewModel
class JobListViewModel @Inject constructor(
    private val calendarRepository: CalendarRepository,
) : ViewModel() {

    val jobs: StateFlow<List<JobEntity>> =
        calendarRepository.observeJobs()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    fun addJob(name: String) {
        // Blank or whitespace-only names are ignored without notice. Other names are trimmed
        // first, so "  Night  " is stored as "Night".
        if (name.isBlank()) return
        viewModelScope.launch { calendarRepository.addJob(name.trim()) }
    }

    fun deleteJob(job: JobEntity) {
        viewModelScope.launch { calendarRepository.deleteJob(job) }
    }
}
