package de.bellevan.nocturn.calendar

import androidx.compose.runtime.MutableState

/**
 * Final step after the Friday question. The phase comes from today's shift and the next Friday's
 * shift, then the duration dialog opens.
 */
internal class CalendarMonthFridayResolver(
    private val viewModel: CalendarMonthViewModel,
    private val queryState: RotationFridayQueryState,
    private val nextFridayShiftId: Long?,
    private val durationDialogFor: MutableState<RotationApplyRequest?>,
) {
    suspend operator fun invoke() {
        // nextFridayShiftId may be null and is passed on unchanged.
        durationDialogFor.value = RotationApplyRequest(
            rotation = queryState.rotation,
            startDate = queryState.startDate,
            initialPhase = viewModel.resolveRotationPhase(
                rotationId = queryState.rotation.id,
                day = queryState.startDate.toEpochDay(),
                todayShiftId = queryState.todayShiftId,
                fridayShiftId = nextFridayShiftId,
            ),
        )
    }
}
