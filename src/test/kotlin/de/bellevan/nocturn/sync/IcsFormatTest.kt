/*
 * Checks IcsFormat's writing and reading of a single calendar event, with the JVM default time
 * zone set to Europe/Berlin for each test and put back afterwards. The output of buildEvent is
 * parsed back and compared as a ParsedEvent. Hand-written ICS texts cover folded lines, date and
 * zone forms, nested and extra components, and rejected input.
 */
package de.bellevan.nocturn.sync

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class IcsFormatTest {
    /**
     * Read when the instance is built, before setZone changes it, so resetZone restores the zone
     * the run started with.
     */
    private val saved = TimeZone.getDefault()
    private val zone = ZoneId.of("Europe/Berlin")

    @Before fun setZone() = TimeZone.setDefault(TimeZone.getTimeZone(zone))
    @After fun resetZone() = TimeZone.setDefault(saved)

    /**
     * Converts a local wall time to epoch millis, in Berlin unless another zone is passed.
     */
    private fun millis(t: LocalDateTime, z: ZoneId = zone) = t.atZone(z).toInstant().toEpochMilli()
    private fun dayMillis(d: LocalDate) = d.atStartOfDay(zone).toInstant().toEpochMilli()

    /**
     * Wraps the lines in one VEVENT inside a VCALENDAR, joined by CRLF with no trailing line
     * break.
     */
    private fun event(vararg lines: String) =
        (listOf("BEGIN:VCALENDAR", "VERSION:2.0", "BEGIN:VEVENT") + lines + listOf("END:VEVENT", "END:VCALENDAR"))
            .joinToString("\r\n")

    @Test
    fun writesUtcTimesExclusiveAllDayEndEscapesAndReadsItBack() {
        val start = millis(LocalDateTime.of(2025, 3, 10, 8, 30))
        val timed = IcsFormat.buildEvent("u1", "Arzt, Dr. Weiß; Raum\\2", "", "Zeile 1\nZeile 2", start, start + 3_600_000, false)
        assertTrue(timed.endsWith("END:VCALENDAR\r\n") && timed.split("\r\n").none { '\n' in it })
        // 08:30 in Berlin on 10 March 2025 is UTC+1, so DTSTART is written as 07:30Z, and the end
        // one hour (3 600 000 ms) later as 08:30Z.
        assertTrue("DTSTART:20250310T073000Z\r\nDTEND:20250310T083000Z\r\n" in timed)
        // Comma, semicolon and backslash get a leading backslash, a newline becomes \n, and the
        // empty location leaves out the LOCATION line.
        assertTrue("SUMMARY:Arzt\\, Dr. Weiß\\; Raum\\\\2\r\n" in timed)
        assertTrue("DESCRIPTION:Zeile 1\\nZeile 2\r\n" in timed)
        assertFalse("LOCATION" in timed)
        assertEquals(
            IcsFormat.ParsedEvent("u1", "Arzt, Dr. Weiß; Raum\\2", "", "Zeile 1\nZeile 2", start, start + 3_600_000, false),
            IcsFormat.parseEvent(timed),
        )

        val day = dayMillis(LocalDate.of(2025, 12, 24))
        val allDay = IcsFormat.buildEvent("u2", "Urlaub", "Zuhause", "", day, dayMillis(LocalDate.of(2025, 12, 26)), true)
        // The all-day end passed in is the start of the last day, 26 December, and is written as
        // the exclusive date 20251227; parsing gives back the 26th.
        assertTrue("DTSTART;VALUE=DATE:20251224\r\nDTEND;VALUE=DATE:20251227\r\n" in allDay)
        assertEquals(
            IcsFormat.ParsedEvent("u2", "Urlaub", "Zuhause", "", day, dayMillis(LocalDate.of(2025, 12, 26)), true),
            IcsFormat.parseEvent(allDay),
        )
    }

    @Test
    fun readsFoldedLinesDatesAndZones() {
        val folded = IcsFormat.parseEvent(
            event("UID:a", "SUMMARY:Lange Besprech", " ung: Team\\, Plan", "DTSTART;VALUE=DATE:20250601")
        )!!
        assertEquals("Lange Besprechung: Team, Plan", folded.summary)
        // Without DTEND an all-day event is one day long; a timed one ends at its start.
        assertEquals(dayMillis(LocalDate.of(2025, 6, 1)) to dayMillis(LocalDate.of(2025, 6, 1)), folded.startEpochMillis to folded.endEpochMillis)
        assertTrue(folded.allDay)

        val zoned = IcsFormat.parseEvent(
            event("UID:b", "DTSTART;TZID=America/New_York:20250601T090000", "DTEND;VALUE=DATE-TIME:20250601T120000")
        )!!
        assertFalse(zoned.allDay)
        assertEquals(millis(LocalDateTime.of(2025, 6, 1, 9, 0), ZoneId.of("America/New_York")), zoned.startEpochMillis)
        assertEquals(millis(LocalDateTime.of(2025, 6, 1, 12, 0)), zoned.endEpochMillis)

        val utc = IcsFormat.parseEvent(event("UID:c", "DTSTART:20250601T090000Z"))!!
        // A trailing Z means UTC, and with no DTEND the end equals the start.
        assertEquals(millis(LocalDateTime.of(2025, 6, 1, 9, 0), ZoneOffset.UTC) to utc.startEpochMillis, utc.startEpochMillis to utc.endEpochMillis)
    }

    @Test
    fun readsOnlyTheFirstEventsOwnLinesAndRejectsBrokenOnes() {
        val withAlarm = IcsFormat.parseEvent(
            "BEGIN:VCALENDAR\r\nBEGIN:VEVENT\r\nUID:m\r\nSUMMARY:Dienst\r\nDESCRIPTION:Frühschicht\r\n" +
                "DTSTART:20250601T040000Z\r\nBEGIN:VALARM\r\nACTION:DISPLAY\r\nDESCRIPTION:Erinnerung\r\nEND:VALARM\r\n" +
                "END:VEVENT\r\nBEGIN:VEVENT\r\nUID:m\r\nRECURRENCE-ID:20250602T040000Z\r\nSUMMARY:Verschoben\r\n" +
                "DTSTART:20250602T060000Z\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n"
        )!!
        // The VALARM's DESCRIPTION does not replace the event's own, and the second VEVENT, an
        // override with RECURRENCE-ID, is ignored.
        assertEquals(listOf("Dienst", "Frühschicht", millis(LocalDateTime.of(2025, 6, 1, 4, 0), ZoneOffset.UTC)),
            listOf(withAlarm.summary, withAlarm.description, withAlarm.startEpochMillis))

        // parseEvent returns null when UID or DTSTART is missing, and for a bare date in DTSTART
        // without VALUE=DATE.
        assertNull(IcsFormat.parseEvent(event("SUMMARY:ohne UID", "DTSTART:20250601T090000Z")))
        assertNull(IcsFormat.parseEvent(event("UID:d", "SUMMARY:ohne Beginn")))
        assertNull(IcsFormat.parseEvent(event("UID:e", "DTSTART:20250601")))
    }
}
