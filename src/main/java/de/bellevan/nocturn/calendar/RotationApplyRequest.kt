/*
 * Holds the rotation to apply, its start date and the starting phase index.
 */
package de.bellevan.nocturn.calendar

import java.time.LocalDate

internal data class RotationApplyRequest(
    val rotation: RotationOption,
    val startDate: LocalDate,
    val phaseStartIndex: Int,
)
