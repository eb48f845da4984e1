package de.bellevan.nocturn.calendar

import androidx.compose.runtime.MutableState
import java.time.LocalDate

suspend fun loadRotationState(
    day: LocalDate,
    viewModel: CalendarMonthViewModel,
    rotationOption: RotationOption,
    durationDialogFor: MutableState<RotationApplyRequest?>,
    phaseQueryFor: MutableState<RotationTodayShiftQueryState?>,
) {
    val dateEpochDay = day.toEpochDay()
    val candidates = viewModel.rotationPhaseCandidates(
        rotationOption.id, dateEpochDay,
    )
    // A single (or no) candidate phase needs no query; go straight to the duration dialog.
    if (candidates.size <= 1) {
        // With no candidates, phase 0 is assumed.
        durationDialogFor.value = RotationApplyRequest(
            rotationOption, day,
            phaseIndex = candidates.firstOrNull() ?: 0,
        )
        return
    }

    val shiftOptions = viewModel.getRotationShiftOptions(rotationOption.id)
    val counts = viewModel.getRotationShiftUsageCounts(rotationOption.id)

    // With several candidate phases, ask which shift applies today. Each call sets only one of the
    // two states, never both.
    phaseQueryFor.value = RotationTodayShiftQueryState(
        rotation = rotationOption,
        day = day,
        options = shiftOptions,
        usageCounts = counts
    )
}
