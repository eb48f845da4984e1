/*
 * Unit tests for TimetableTextParser that need no Android. They cover range lines, lines framed
 * only by single times, grid detection and the markers the parser does not support. brief() turns
 * each row into "id label HH:MM-HH:MM", so a whole row list compares as one list of strings.
 */
package de.bellevan.nocturn.ocr

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class TimetableTextParserTest {
    private fun List<ParsedScheduleRow>.brief() =
        map { "${it.id} ${it.label} %02d:%02d-%02d:%02d".format(it.startHour, it.startMinute, it.endHour, it.endMinute) }

    @Test
    fun rangeLinesGiveRowsWithTheRestOfTheLineAsLabel() {
        // Covers several cases: a colon, a dot or a dash between hours and minutes; hyphen, en
        // dash and em dash as range separators; a trailing comma; and a blank line. A line without
        // a label becomes "Eintrag 3" for id 2, and 25:70 is clamped to 23:59.
        val text = "Dienstplan\nFrühdienst 06:00 - 14:00\n  \n14.00–22.30: Spät,\n22:00—6:00\n25:70-08:00 Kaputt"
        assertEquals(
            listOf("0 Frühdienst 06:00-14:00", "1 Spät 14:00-22:30", "2 Eintrag 3 22:00-06:00", "3 Kaputt 23:59-08:00"),
            TimetableTextParser.parse(text).brief(),
        )
        // The range wraps past midnight: 2 h before it plus 6 h after it = 480 min.
        assertEquals(480, TimetableTextParser.parse("22:00-06:00 Nacht").single().durationMinutes)
        assertFalse(TimetableTextParser.isGrid(text))
    }

    @Test
    fun withoutRangesSingleTimeLinesFrameTheLinesBetweenThem() {
        val text = "08:00\n1.\nMathe\n08:45\n2\n09:30\nDeutsch\nLesen\n10:15"
        // The empty second slot is skipped but keeps its id, so ids have a gap.
        assertEquals(listOf("0 Mathe 08:00-08:45", "2 Deutsch Lesen 09:30-10:15"), TimetableTextParser.parse(text).brief())
        assertTrue(TimetableTextParser.isGrid(text))
        // A single time with no closing time gives no row.
        assertEquals(emptyList<ParsedScheduleRow>(), TimetableTextParser.parse("08:00\nMathe"))
        assertEquals(emptyList<ParsedScheduleRow>(), TimetableTextParser.parse(""))
    }

    @Test
    fun timesOutsideRangesAndSingleTimeLinesAreUnsupportedMarkers() {
        // A lone time line after a range line is not a marker, but a time inside other text, as in
        // "ab 14.00", is one.
        assertFalse(TimetableTextParser.hasUnsupportedMarkers("Früh 06:00-14:00\n08:00\nMathe"))
        assertTrue(TimetableTextParser.hasUnsupportedMarkers("Früh 06:00-14:00\nab 14.00 Sport *"))
    }
}
