package de.bellevan.nocturn.calendar

import android.net.Uri
import androidx.compose.runtime.MutableState
import de.bellevan.nocturn.data.db.JobEntity
import de.bellevan.nocturn.data.db.JobMode
import java.time.LocalDate
import java.time.YearMonth

// Small helpers that read values out of Compose state and write new values into mutable state
// for the calendar month screen and its dialogs.

private fun monthFromState(monthState: androidx.compose.runtime.State<YearMonth>): YearMonth {
    // Reading value inside a composable or derived state records the read, so the caller
    // recomposes when the month changes; read anywhere else it is only a one-off snapshot.
    return monthState.value
}

private fun entriesFromState(
    entriesState: androidx.compose.runtime.State<Map<LocalDate, List<CalendarDayEntry>>>
): Map<LocalDate, List<CalendarDayEntry>> {
    return entriesState.value
}

private fun rotationOptionsFromState(
    optionsState: androidx.compose.runtime.State<List<RotationOption>>
): List<RotationOption> {
    return optionsState.value
}

private fun jobsFromState(
    jobsState: androidx.compose.runtime.State<List<JobEntity>>
): List<JobEntity> {
    return jobsState.value
}

private fun setSelectedDate(state: MutableState<LocalDate?>, value: LocalDate?) {
    // Assigning value makes every scope that read this state recompose; the same holds for each
    // setter below, so write only when the screen should update.
    state.value = value
}

private fun setRotationOption(state: MutableState<RotationOption>, value: RotationOption) {
    state.value = value
}

private fun setRotationOptionAlt(state: MutableState<RotationOption>, value: RotationOption) {
    state.value = value
}

private fun setPickedId(state: MutableState<Long?>, value: Long?) {
    state.value = value
}

private fun setRotationOptionThird(state: MutableState<RotationOption>, value: RotationOption) {
    state.value = value
}

private fun setRotationApplyRequest(state: MutableState<RotationApplyRequest>, value: RotationApplyRequest) {
    state.value = value
}

private fun setTodayShiftQuery(state: MutableState<RotationTodayShiftQueryState>, value: RotationTodayShiftQueryState) {
    state.value = value
}

private fun setFridayQuery(state: MutableState<RotationFridayQueryState>, value: RotationFridayQueryState) {
    state.value = value
}

private fun setNextOccurrenceQuery(state: MutableState<RotationNextOccurrenceQueryState>, value: RotationNextOccurrenceQueryState) {
    state.value = value
}

private fun uriFromState(state: androidx.compose.runtime.State<Uri>): Uri {
    return state.value
}

private fun setTodayShiftId(state: MutableState<Long?>, value: Long?) {
    state.value = value
}

private fun setFridayShiftId(state: MutableState<Long?>, value: Long?) {
    state.value = value
}

private fun setEntryName(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setEntryMode(state: MutableState<JobMode>, value: JobMode) {
    state.value = value
}
