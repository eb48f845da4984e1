/*
 * Derives an alarm's wake window from a start time and two minute offsets.
 */
package de.bellevan.nocturn.alarm

import java.time.LocalDateTime

/**
 * One shift or first lesson: [wakeTime] is its start; the offsets count minutes before it. The
 * wake window runs from [earliest] (the alarm rings) to [deadline] (latest wake-up).
 */
data class WakeOccurrence(
    val wakeTime: LocalDateTime,
    val earliestWakeOffsetMinutes: Int,
    val latestWakeupOffsetMinutes: Int,
) {
    /**
     * Both times are recomputed on each read; with wakeTime 07:00 and offsets 60 and 15, earliest
     * is 06:00 and deadline 06:45.
     */
    val earliest: LocalDateTime get() = wakeTime.minusMinutes(earliestWakeOffsetMinutes.toLong())
    val deadline: LocalDateTime get() = wakeTime.minusMinutes(latestWakeupOffsetMinutes.toLong())
}
