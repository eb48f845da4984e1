/*
 * Immutable input for a rotation query: a rotation, its start date, today's optional shift id and
 * a list of shift options whose entries may be null.
 */
package de.bellevan.nocturn.calendar

import de.bellevan.nocturn.data.db.ShiftEntity
import java.time.LocalDate

/**
 * Usage counts default to an empty map and are keyed by nullable shift id.
 */
internal data class RotationFridayQueryState(
    val rotation: RotationOption,
    val startDate: LocalDate,
    val todayShiftId: Long?,
    val shiftOptions: List<ShiftEntity?>,
    val usageCounts: Map<Long?, Int> = emptyMap(),
)
