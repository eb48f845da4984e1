/*
 * Holds a rotation, its start date and nullable shift options; usage counts default to an empty
 * map keyed by nullable shift id.
 */
package de.bellevan.nocturn.calendar

import de.bellevan.nocturn.data.db.ShiftEntity
import java.time.LocalDate

internal data class RotationTodayShiftQueryState(
    val rotation: RotationOption,
    val startDate: LocalDate,
    val shiftOptions: List<ShiftEntity?>,
    val usageCounts: Map<Long?, Int> = emptyMap(),
)
