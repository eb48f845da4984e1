/*
 * Pairs a non-null shift id with a date held as an epoch-day count.
 */
package de.bellevan.nocturn.calendar

internal data class ShiftOccurrenceCandidate(
    val shiftId: Long,
    val dateEpochDay: Long
)
