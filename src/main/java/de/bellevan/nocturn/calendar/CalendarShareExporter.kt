/*
 * Turns calendar entries into iCalendar text, with one all-day event per entry in date order.
 * Lines are collected in a list, each label passes through escape, and the result is joined with
 * CRLF.
 */
package de.bellevan.nocturn.calendar

import java.time.Instant
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/**
 * Baut ein ICS-Dokument aus den Kalendereinträgen in [entriesByDay].
 * Exportiert wird jeder Eintrag, erkennbar nur am Titel.
 *
 * Datumsachsen: [LocalDate] wird als Ganztags-VALUE=DATE exportiert.
 */
object CalendarShareExporter {
    private val DATE_FORMAT = DateTimeFormatter.ofPattern("yyyyMMdd")
    private val STAMP_FORMAT = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'")

    fun buildIcs(month: YearMonth, entriesByDay: Map<LocalDate, List<CalendarDayEntry>>): String {
        val lines = mutableListOf(
            "BEGIN:VCALENDAR",
            "VERSION:2.0",
            "PRODID:-//app.example//NocTurn//DE",
        )
        // Every event in one export shares a single UTC timestamp.
        val stamp = STAMP_FORMAT.format(Instant.now().atZone(ZoneOffset.UTC))
        var eventIndex = 0
        entriesByDay.toSortedMap().forEach { (date, dayEntries) ->
            dayEntries.forEach { entry ->
                eventIndex++
                lines += "BEGIN:VEVENT"
                lines += "UID:nocturn-share-$month-$eventIndex@app.example"
                lines += "DTSTAMP:$stamp"
                lines += "DTSTART;VALUE=DATE:${date.format(DATE_FORMAT)}"
                // The end date is exclusive, so an entry on 2024-03-05 ends at 20240306.
                lines += "DTEND;VALUE=DATE:${date.plusDays(1).format(DATE_FORMAT)}"
                lines += "SUMMARY:${escape(entry.label)}"
                lines += "END:VEVENT"
            }
        }
        lines += "END:VCALENDAR"
        return lines.joinToString("\r\n") + "\r\n"
    }

    /**
     * Backslashes are escaped first so that those added for semicolons, commas and newlines are
     * not doubled.
     */
    private fun escape(value: String): String = value
        .replace("\\", "\\\\")
        .replace(";", "\\;")
        .replace(",", "\\,")
        .replace("\n", "\\n")
}
