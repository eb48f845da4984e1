package de.bellevan.nocturn.alarm

import java.time.DayOfWeek
import java.time.LocalDateTime
import java.time.ZoneId

/**
 * Wiederholtage-Muster für Alarme (Bitmaske, Montag = Bit 0 … Sonntag = Bit 6).
 * Wert 0 bedeutet "einmalig".
 */
object AlarmRepeat {

    /**
     * This Monday-first order sets the order of activeDays and of describe's day lists.
     */
    private val ORDERED_DAYS: List<DayOfWeek> = listOf(
        DayOfWeek.MONDAY, DayOfWeek.TUESDAY, DayOfWeek.WEDNESDAY,
        DayOfWeek.THURSDAY, DayOfWeek.FRIDAY, DayOfWeek.SATURDAY, DayOfWeek.SUNDAY
    )

    private val SHORT_LABELS: Map<DayOfWeek, String> = mapOf(
        DayOfWeek.MONDAY    to "Mo",
        DayOfWeek.TUESDAY   to "Di",
        DayOfWeek.WEDNESDAY to "Mi",
        DayOfWeek.THURSDAY  to "Do",
        DayOfWeek.FRIDAY    to "Fr",
        DayOfWeek.SATURDAY  to "Sa",
        DayOfWeek.SUNDAY    to "So"
    )

    /**
     * DayOfWeek.value runs from 1 (Monday) to 7 (Sunday), so Monday gives 1 and Sunday gives 64.
     */
    fun bitFor(day: DayOfWeek): Int = 1 shl (day.value - 1)

    fun isSet(repeatDays: Int, day: DayOfWeek): Boolean = repeatDays and bitFor(day) != 0

    fun toggle(repeatDays: Int, day: DayOfWeek): Int = repeatDays xor bitFor(day)

    fun activeDays(repeatDays: Int): List<DayOfWeek> =
        ORDERED_DAYS.filter { isSet(repeatDays, it) }

    fun shortLabel(day: DayOfWeek): String = SHORT_LABELS[day] ?: day.name

    /**
     * 127 is all seven bits, 31 is Monday to Friday (1+2+4+8+16), 96 is Saturday plus Sunday
     * (32+64).
     */
    fun describe(repeatDays: Int): String = when (repeatDays) {
        0      -> "Einmalig"
        127    -> "Jeden Tag"
        31     -> "Werktags"
        96     -> "Wochenende"
        else   -> activeDays(repeatDays).joinToString(", ") { shortLabel(it) }
    }

    /**
     * Berechnet den nächsten Auslösezeitpunkt für einen Alarm.
     *
     * @param hour Stunde (0-23)
     * @param minute Minute (0-59)
     * @param repeatDays Bitmaske; 0 = einmalig
     * @param from Referenzzeitpunkt (standardmäßig aktueller Zeitpunkt)
     */
    fun nextTrigger(
        hour: Int,
        minute: Int,
        repeatDays: Int,
        from: LocalDateTime = LocalDateTime.now(ZoneId.systemDefault())
    ): LocalDateTime {
        val today = from.toLocalDate()
        val candidateToday = today.atTime(hour, minute)

        if (repeatDays == 0) {
            // A time equal to from counts as passed and moves to tomorrow.
            return if (candidateToday.isAfter(from)) candidateToday
            else candidateToday.plusDays(1)
        }

        // Heute noch nicht ausgelöst und heute ist ein aktiver Tag?
        if (isSet(repeatDays, today.dayOfWeek) && candidateToday.isAfter(from)) {
            return candidateToday
        }

        // Nächsten aktiven Tag suchen (max. 7 Tage voraus)
        for (daysAhead in 1..7) {
            val d = today.plusDays(daysAhead.toLong())
            val trigger = d.atTime(hour, minute)
            if (isSet(repeatDays, d.dayOfWeek) && trigger.isAfter(from)) return trigger
        }

        // Fallback: nächste Woche am selben Tag
        return candidateToday.plusWeeks(1)
    }
}
