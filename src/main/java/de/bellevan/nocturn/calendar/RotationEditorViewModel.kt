/*
 * Backs an editor for a job's rotation, which is a name plus an ordered list of days, each holding
 * shift ids. Navigation arguments give the job and an optional existing rotation. That rotation is
 * loaded asynchronously, and edits are then compared against the last loaded or saved baseline.
 */
package de.bellevan.nocturn.calendar

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.bellevan.nocturn.data.db.ShiftEntity
import de.bellevan.nocturn.data.repository.CalendarRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class RotationEditorViewModel @Inject constructor(
    private val calendarRepository: CalendarRepository,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * Throws if the jobId argument is missing or not numeric.
     */
    val jobId: Long = checkNotNull(savedStateHandle.get<String>("jobId")).toLong()
    /**
     * A missing, non-numeric or negative value is treated as a new rotation, which is null.
     */
    private val rotationId: Long? = savedStateHandle.get<String>("rotationId")
        ?.toLongOrNull()?.takeIf { it >= 0 }

    val isNew = rotationId == null

    val shifts: StateFlow<List<ShiftEntity>> =
        calendarRepository.observeShiftsForJob(jobId)
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    var name by mutableStateOf("")

    var loaded by mutableStateOf(isNew)

    val days = mutableStateListOf<List<Long>>()

    private var savedName = ""
    private var savedDays: List<List<Long>> = emptyList()

    init {
        if (rotationId != null) {
            viewModelScope.launch {
                calendarRepository.getRotation(rotationId)?.let { name = it.name }
                val rows = calendarRepository.getRotationDaysOnce(rotationId)
                val byDay = rows.groupBy { it.dayIndex }
                // The day count is the number of distinct dayIndex values, so a gap becomes an
                // empty day and higher indices are dropped. For example, indices 0 and 2 give two
                // days: day 0, then an empty day 1.
                val size = byDay.keys.size
                days.clear()
                days.addAll((0 until size).map { i -> (byDay[i] ?: emptyList()).mapNotNull { it.shiftId } })
                // The baseline is set only after loading, so the loaded data does not count as
                // unsaved.
                savedName = name.trim()
                savedDays = days.toList()
                loaded = true
            }
        }
    }

    val hasUnsavedChanges: Boolean get() =
        name.trim() != savedName || days.toList() != savedDays

    /**
     * Counts how many times each shift id appears across all days. For example, [[1],[1,2]] gives
     * {1=2, 2=1}.
     */
    val shiftUsageCounts: Map<Long, Int>
        get() = days.flatten()
            .groupingBy { it }
            .eachCount()

    fun addDay() { days.add(emptyList()) }

    fun addDayWithShift(shiftId: Long) { days.add(listOf(shiftId)) }

    fun removeLastDay() { if (days.isNotEmpty()) days.removeAt(days.lastIndex) }

    fun toggleShift(index: Int, shiftId: Long) {
        if (index !in days.indices) return
        val day = days[index]
        // Replace the list so the snapshot state list registers the change.
        days[index] = if (day.contains(shiftId)) day - shiftId else day + shiftId
    }

    fun clearDay(index: Int) {
        if (index !in days.indices) return
        days[index] = emptyList()
    }

    fun save(onDone: () -> Unit) {
        // With a blank name or no days, it returns without saving or calling onDone.
        if (name.isBlank() || days.isEmpty()) return
        viewModelScope.launch {
            calendarRepository.saveRotation(
                jobId,
                rotationId,
                name.trim(),
                days.toList(),
            )
            // The baseline is reset before onDone runs, so the editor then reports no unsaved
            // changes.
            savedName = name.trim()
            savedDays = days.toList()
            onDone()
        }
    }
}
