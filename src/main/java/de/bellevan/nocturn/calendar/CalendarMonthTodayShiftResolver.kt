package de.bellevan.nocturn.calendar

import androidx.compose.runtime.MutableState

/**
 * Einstiegspunkt für eine Rotation-Übernahme an einem Tag, an dem bereits eine
 * Schicht steht. Passt höchstens eine Phase der Rotation zur heutigen Schicht,
 * geht es direkt in die Dauer-Nachfrage. Sonst folgt entweder die Freitags-Nachfrage
 * oder, falls das ViewModel eine Datums-Nachfrage verlangt, die Frage nach dem
 * nächsten Auftreten einer unterscheidenden Schicht.
 */
internal class CalendarMonthTodayShiftResolver(
    private val queryState: RotationTodayShiftQueryState,
    private val viewModel: CalendarMonthViewModel,
    private val todayShiftId: Long?,
    private val durationDialogFor: MutableState<RotationApplyRequest?>,
    private val nextOccurrenceQueryFor: MutableState<RotationNextOccurrenceQueryState?>,
    private val fridayQueryFor: MutableState<RotationFridayQueryState?>,
) {
    /**
     * Writes exactly one of the three dialog states per call and leaves the other two untouched.
     * It suspends because each ViewModel query suspends.
     */
    suspend operator fun invoke() {
        // One epoch day feeds all three queries, so they judge the same date.
        val epochDay = queryState.startDate.toEpochDay()
        val matchingIds = viewModel.candidatesMatchingTodayShift(
            rotationId = queryState.rotation.id,
            day = epochDay,
            todayShiftId = todayShiftId,
        )
        // With no ambiguity it goes straight to duration. Matching ids [3] give initial phase 3,
        // and an empty list falls back to phase 0.
        if (matchingIds.size <= 1) {
            durationDialogFor.value = RotationApplyRequest(
                rotation = queryState.rotation,
                startDate = queryState.startDate,
                initialPhase = matchingIds.firstOrNull() ?: 0,
            )
            return
        }

        val needsDateQuery = viewModel.needsNextOccurrenceDateQuery(
            rotationId = queryState.rotation.id,
            day = epochDay,
            todayShiftId = todayShiftId,
        )
        // Several phases still match. Without a date query the Friday question decides, so options
        // and usage counts are handed on.
        if (!needsDateQuery) {
            fridayQueryFor.value = RotationFridayQueryState(
                rotation = queryState.rotation,
                startDate = queryState.startDate,
                todayShiftId = todayShiftId,
                shiftOptions = queryState.shiftOptions,
                usageCounts = queryState.usageCounts,
            )
            return
        }

        val distinguishingShiftId = viewModel.findDistinguishingShiftForOccurrenceQuery(
            rotationId = queryState.rotation.id,
            day = epochDay,
            todayShiftId = todayShiftId,
        )
        // A null entry in shiftOptions can match a null distinguishingShiftId. Both that case and
        // no match at all yield "Frei".
        nextOccurrenceQueryFor.value = RotationNextOccurrenceQueryState(
            rotation = queryState.rotation,
            startDate = queryState.startDate,
            todayShiftId = todayShiftId,
            distinguishingShiftId = distinguishingShiftId,
            distinguishingShiftName =
                queryState.shiftOptions.firstOrNull { it?.id == distinguishingShiftId }
                    ?.name ?: "Frei",
        )
    }
}
