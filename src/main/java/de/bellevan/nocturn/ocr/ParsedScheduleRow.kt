/*
 * One schedule row with its time span, colour, weekday and inclusion flag.
 */
package de.bellevan.nocturn.ocr

data class ParsedScheduleRow(
    val id: Long,
    val label: String,
    val startHour: Int,
    val startMinute: Int,
    val endHour: Int,
    val endMinute: Int,
    val colorArgb: Int,
    val weekday: Int = 0,
    val included: Boolean = true,
) {
    val durationMinutes: Int
        get() = (endHour * 60 + endMinute - (startHour * 60 + startMinute)).let { if (it <= 0) it + 1440 else it }
}
