package de.bellevan.nocturn.sync

import java.time.DateTimeException
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

object IcsFormat {

    data class ParsedEvent(
        val uid: String,
        val summary: String,
        val location: String,
        val description: String,
        val startEpochMillis: Long,
        val endEpochMillis: Long,
        val allDay: Boolean
    )

    private val dateFormat = DateTimeFormatter.ofPattern("yyyyMMdd")
    private val dateTimeFormat = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss")

    // Lines are terminated with CRLF as required by iCalendar.
    fun buildEvent(
        uid: String,
        summary: String,
        location: String,
        description: String,
        startEpochMillis: Long,
        endEpochMillis: Long,
        allDay: Boolean
    ): String = buildString {
        append("BEGIN:VCALENDAR\r\n")
        append("VERSION:2.0\r\n")
        append("PRODID:-//nocturn.example//NocTurn//DE\r\n")
        append("BEGIN:VEVENT\r\n")
        append("UID:${escape(uid)}\r\n")
        /**
         * DTSTAMP uses the current time, so two builds of the same event differ.
         */
        append("DTSTAMP:${formatUtcDateTime(System.currentTimeMillis())}\r\n")
        if (allDay) {
            val start = Instant.ofEpochMilli(startEpochMillis).atZone(ZoneId.systemDefault()).toLocalDate()
            val endInclusive = Instant.ofEpochMilli(endEpochMillis).atZone(ZoneId.systemDefault()).toLocalDate()
            // In iCalendar a date DTEND is exclusive. A single-day event whose start and end fall
            // on the same local day is written with DTEND one day after DTSTART.
            val endExclusive = endInclusive.plusDays(1)
            append("DTSTART;VALUE=DATE:${dateFormat.format(start)}\r\n")
            append("DTEND;VALUE=DATE:${dateFormat.format(endExclusive)}\r\n")
        } else {
            append("DTSTART:${formatUtcDateTime(startEpochMillis)}\r\n")
            append("DTEND:${formatUtcDateTime(endEpochMillis)}\r\n")
        }
        append("SUMMARY:${escape(summary)}\r\n")
        if (location.isNotBlank()) append("LOCATION:${escape(location)}\r\n")
        if (description.isNotBlank()) append("DESCRIPTION:${escape(description)}\r\n")
        append("END:VEVENT\r\n")
        append("END:VCALENDAR\r\n")
    }

    fun parseEvent(ics: String): ParsedEvent? {
        val props = mutableMapOf<String, Pair<String, String>>()
        // Only the first VEVENT's own lines count: a VALARM's DESCRIPTION or a second VEVENT
        // (recurrence override) must not overwrite them.
        val components = ArrayDeque<String>()
        var events = 0
        unfold(ics).forEach { line ->
            if (line.isBlank() || ':' !in line) return@forEach
            // The line is split at the first colon only, since values such as descriptions may
            // contain colons.
            val idx = line.indexOf(':')
            val key = line.substring(0, idx)
            val value = line.substring(idx + 1)
            val baseKey = key.substringBefore(';')
            val params = key.substringAfter(';', "")
            when (baseKey) {
                "BEGIN" -> components.addLast(value.trim()).also { if (value.trim() == "VEVENT") events++ }
                "END" -> components.removeLastOrNull()
                "UID", "SUMMARY", "LOCATION", "DESCRIPTION", "DTSTART", "DTEND" ->
                    if (components.lastOrNull() == "VEVENT" && events == 1) props[baseKey] = params to value
            }
        }
        val uid = props["UID"]?.second ?: return null
        val startProp = props["DTSTART"] ?: return null
        val endProp = props["DTEND"]
        // VALUE=DATE-TIME also contains the text VALUE=DATE, so it is excluded explicitly or timed
        // events would be parsed as dates.
        val allDay = startProp.first.contains("VALUE=DATE") && !startProp.first.contains("VALUE=DATE-TIME")
        // A value that does not fit its form gives null, like a missing UID, so one bad event
        // does not abort the whole sync.
        val (startMillis, endMillis) = try { if (allDay) {
            val start = LocalDate.parse(startProp.second, dateFormat)
            // Without DTEND an all-day event lasts one day, so the inclusive end equals the start.
            val endExclusive = endProp?.second?.let { LocalDate.parse(it, dateFormat) } ?: start.plusDays(1)
            // For all-day events, the stored epoch is the start of the local day in the system zone;
            // the exclusive DTEND is turned back into the inclusive last day.
            start.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() to
                endExclusive.minusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        } else {
            val start = parseDateTime(startProp.second, startProp.first)
            // Without DTEND a timed event has zero length and ends at its start.
            val end = endProp?.let { parseDateTime(it.second, it.first) } ?: start
            start to end
        } } catch (e: DateTimeException) {
            return null
        }
        return ParsedEvent(
            uid = uid,
            summary = unescape(props["SUMMARY"]?.second.orEmpty()),
            location = unescape(props["LOCATION"]?.second.orEmpty()),
            description = unescape(props["DESCRIPTION"]?.second.orEmpty()),
            startEpochMillis = startMillis,
            endEpochMillis = endMillis,
            allDay = allDay
        )
    }

    private fun formatUtcDateTime(epochMillis: Long): String {
        val utc = Instant.ofEpochMilli(epochMillis).atZone(ZoneOffset.UTC)
        // The pattern has no zone field, so the UTC marker is appended by hand.
        return dateTimeFormat.format(utc) + "Z"
    }

    // A trailing "Z" means UTC; otherwise the value is local time in its TZID zone, or in the
    // system zone when there is none or it is unknown.
    private fun parseDateTime(value: String, params: String): Long {
        val zone = params.split(';').firstOrNull { it.startsWith("TZID=") }
            ?.let { runCatching { ZoneId.of(it.removePrefix("TZID=").trim('"')) }.getOrNull() }
            ?: ZoneId.systemDefault()
        return if (value.endsWith("Z")) {
            LocalDateTime.parse(value.dropLast(1), dateTimeFormat).atZone(ZoneOffset.UTC).toInstant().toEpochMilli()
        } else {
            LocalDateTime.parse(value, dateTimeFormat).atZone(zone).toInstant().toEpochMilli()
        }
    }

    // Joins folded continuation lines (starting with a space or tab) onto the previous line.
    private fun unfold(ics: String): List<String> {
        val result = mutableListOf<String>()
        ics.split("\r\n", "\n").forEach { line ->
            if ((line.startsWith(" ") || line.startsWith("\t")) && result.isNotEmpty()) {
                // Exactly one leading space or tab is the fold marker and is dropped. A
                // continuation line with nothing before it is kept as its own line.
                result[result.lastIndex] += line.substring(1)
            } else {
                result += line
            }
        }
        return result
    }

    /**
     * Backslashes are doubled first so the escapes added afterwards are not escaped again; a,b
     * becomes a\,b.
     */
    private fun escape(value: String): String =
        value.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\n", "\\n")

    // Single pass so that an escaped backslash followed by 'n' is not read as a newline.
    private fun unescape(value: String): String = buildString {
        var i = 0
        while (i < value.length) {
            val c = value[i]
            if (c == '\\' && i + 1 < value.length) {
                when (val next = value[i + 1]) {
                    'n' -> append('\n')
                    ',', ';', '\\' -> append(next)
                    else -> {
                        // Unknown escape sequences are kept as both characters. A lone trailing
                        // backslash falls through to the plain-character branch.
                        append(c)
                        append(next)
                    }
                }
                i += 2
            } else {
                append(c)
                i++
            }
        }
    }
}
