/*
 * Bundles a rotation, its start date, nullable today and query shift ids, and a shift label.
 */
package de.bellevan.nocturn.calendar

import java.time.LocalDate

internal data class RotationNextOccurrenceQueryState(
    val rotation: RotationOption,
    val startDate: LocalDate,
    val todayShiftId: Long?,
    val queryShiftId: Long?,
    val shiftLabel: String,
)
