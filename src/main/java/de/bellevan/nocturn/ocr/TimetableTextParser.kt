/*
 * Turns OCR text into ParsedScheduleRow entries. parse trims lines and drops blank ones, then
 * tries time ranges such as "8.00 - 8.45 Mathe". Only when no line has a range does it fall back
 * to lines that hold a single time each. isGrid and hasUnsupportedMarkers apply the same cleaning
 * and patterns, so callers can tell which path parse will take and whether some lines will be
 * ignored. Every row gets colorArgb 0 and an id counted up from 0.
 */
package de.bellevan.nocturn.ocr

object TimetableTextParser {
    /**
     * Hour and minute may be split by a colon or a dot, and a hyphen, en dash or em dash joins the
     * two times.
     */
    private val timeRangeRegex = Regex("""(\d{1,2})[:.](\d{2})\s*[-–—]\s*(\d{1,2})[:.](\d{2})""")
    private val singleTimeRegex = Regex("""^(\d{1,2})[:.](\d{2})$""")
    /**
     * Matches a bare period number such as "3" or "3.". Such lines are kept out of grid labels.
     */
    private val periodNumberRegex = Regex("""^\d{1,2}[.,]?$""")
    private val anyTimeRegex = Regex("""\d{1,2}[:.]\d{2}""")

    private fun cleanLines(rawText: String) = rawText.lines().map { it.trim() }.filter { it.isNotBlank() }

    /** A grid: no line holds a range, so the rows come from a column of single times. */
    fun isGrid(rawText: String): Boolean =
        parseRanges(cleanLines(rawText)).isEmpty() && parseSingleTimeBoundaries(cleanLines(rawText)).isNotEmpty()

    /** A line with a time that is neither a range nor a time on its own, e.g. "ab 14.00 *", is lost. */
    fun hasUnsupportedMarkers(rawText: String): Boolean = cleanLines(rawText).any {
        anyTimeRegex.containsMatchIn(it) && !timeRangeRegex.containsMatchIn(it) && !singleTimeRegex.matches(it)
    }

    fun parse(rawText: String): List<ParsedScheduleRow> {
        val lines = rawText.lines()
            .map { it.trim() }
            .filter { it.isNotBlank() }
        val rangeRows = parseRanges(lines)
        // Fall back to lines holding a single time each when no ranges are found
        return rangeRows.ifEmpty {
            parseSingleTimeBoundaries(lines)
        }
    }

    private fun parseRanges(lines: List<String>): List<ParsedScheduleRow> {
        var order = 0L
        return lines.mapNotNull { line ->
            val match = timeRangeRegex.find(line) ?: return@mapNotNull null
            val (startHour, startMinute, endHour, endMinute) = match.destructured
            // The label is the line with the range cut out. For "1. 8.00-8.45", the remainder "1.
            // " trims to "1". An empty remainder becomes "Eintrag 1" for the first row.
            val label = line.removeRange(match.range)
                .trim(' ', '-', '–', '—', ':', '.', ',')
                .ifBlank { "Eintrag ${order + 1}" }
            ParsedScheduleRow(
                id = order++,
                label = label,
                startHour = startHour.toInt().coerceIn(0, 23),
                startMinute = startMinute.toInt().coerceIn(0, 59),
                endHour = endHour.toInt().coerceIn(0, 23),
                endMinute = endMinute.toInt().coerceIn(0, 59),
                colorArgb = 0,
            )
        }
    }

    private fun parseSingleTimeBoundaries(lines: List<String>): List<ParsedScheduleRow> {
        data class TimeMarker(val lineIndex: Int, val hour: Int, val minute: Int)

        val markers = lines.mapIndexedNotNull { index, line ->
            val match = singleTimeRegex.find(line) ?: return@mapIndexedNotNull null
            val (hour, minute) = match.destructured
            /**
             * The regex is anchored at both ends, so a time counts as a boundary only when it is
             * the whole line.
             */
            TimeMarker(index, hour.toInt().coerceIn(0, 23), minute.toInt().coerceIn(0, 59))
        }
        // One boundary time cannot frame an entry.
        if (markers.size < 2) return emptyList()
        var order = 0L
        // Each pair of consecutive times frames the lines between them as one entry
        return markers.zipWithNext().mapNotNull { (current, next) ->
            val rowOrder = order++
            val label = lines.subList(current.lineIndex + 1, next.lineIndex)
                .filterNot { periodNumberRegex.matches(it) }
                .joinToString(" ")
                .trim()
            // The order counter has already moved on, so skipping an empty pair leaves a gap in
            // the ids. For the lines "8.00", "1", "Mathe", "8.45", "9.30", the first pair gives
            // "Mathe" with id 0, and the second pair has nothing between its times.
            if (label.isBlank()) return@mapNotNull null
            ParsedScheduleRow(
                id = rowOrder,
                label = label,
                startHour = current.hour,
                startMinute = current.minute,
                endHour = next.hour,
                endMinute = next.minute,
                colorArgb = 0,
            )
        }
    }

}
