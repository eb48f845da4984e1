// Stand-in for the holiday service (schulferiendaten.de) in tests: a small HTTP server on 127.0.0.1
// (free port) answering GET /api/v1/feiertage/{state}/{year}.json and /api/v1/ferien/{state}/{year}.json
// for any of the 16 German states (code like "nw", with or without "de-") and any year, in the JSON
// shape HolidaysApi parses. Public holidays are computed for the year: the fixed-date ones, the
// Easter-dependent ones (Easter Sunday by the Gregorian computus) and each state's own days.
// School holidays follow a small rule: Easter two weeks around Easter Sunday, six summer weeks
// starting on a Monday staggered by state, two autumn weeks and Christmas from 23 December into
// January. Unknown states and other paths get HTTP 404. [requests] counts the requests answered.
package holidayapi

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.MonthDay
import java.time.temporal.TemporalAdjusters
import java.util.concurrent.atomic.AtomicInteger

class HolidayServer : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val requests = AtomicInteger()

    /** The base address to give HolidaysApi.baseUrl. */
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/api/v1/"

    init {
        server.createContext("/api/v1/") { ex ->
            val match = Regex("/api/v1/(ferien|feiertage)/(?:de-)?([a-z]{2})/(\\d{4})\\.json").matchEntire(ex.requestURI.path)
            val state = match?.groupValues?.get(2)?.uppercase()?.takeIf { it in STATES }
            val body = if (match == null || state == null) null else {
                val year = match.groupValues[3].toInt()
                if (match.groupValues[1] == "feiertage") publicHolidays(state, year).toJson { (name, date) -> """{"name":"$name","datum":"$date"}""" }
                else schoolHolidays(state, year).toJson { (name, range) -> """{"name":"$name","start":"${range.first}","ende":"${range.second}"}""" }
            }
            requests.incrementAndGet()
            val bytes = (body ?: "not found").toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            ex.sendResponseHeaders(if (body == null) 404 else 200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    override fun close() = server.stop(0)

    companion object {
        val STATES = listOf("BW", "BY", "BE", "BB", "HB", "HH", "HE", "MV", "NI", "NW", "RP", "SL", "SN", "ST", "SH", "TH")

        private fun <T> List<T>.toJson(item: (T) -> String) = joinToString(",", "[", "]", transform = item)

        /** Easter Sunday of [year] (anonymous Gregorian algorithm). */
        fun easterSunday(year: Int): LocalDate {
            val a = year % 19
            val b = year / 100
            val c = year % 100
            val h = (19 * a + b - b / 4 - (b - (8 * b + 13) / 25) + 15) % 30
            val l = (32 + 2 * (b % 4) + 2 * (c / 4) - h - c % 4) % 7
            val m = (a + 11 * h + 22 * l) / 451
            val month = (h + l - 7 * m + 114) / 31
            val day = (h + l - 7 * m + 114) % 31 + 1
            return LocalDate.of(year, month, day)
        }

        fun publicHolidays(state: String, year: Int): List<Pair<String, LocalDate>> {
            val easter = easterSunday(year)
            fun on(month: Int, day: Int) = LocalDate.of(year, month, day)
            val list = mutableListOf(
                "Neujahr" to on(1, 1),
                "Karfreitag" to easter.minusDays(2),
                "Ostermontag" to easter.plusDays(1),
                "Tag der Arbeit" to on(5, 1),
                "Christi Himmelfahrt" to easter.plusDays(39),
                "Pfingstmontag" to easter.plusDays(50),
                "Tag der Deutschen Einheit" to on(10, 3),
                "1. Weihnachtstag" to on(12, 25),
                "2. Weihnachtstag" to on(12, 26),
            )
            // Each state's own day is given for every year asked. In the real calendar, some start
            // only from a certain year, such as Berlin's Frauentag and Thuringia's Weltkindertag,
            // and Reformationstag was once a holiday in every state.
            val own = mapOf(
                "Heilige Drei Könige" to (listOf("BW", "BY", "ST") to on(1, 6)),
                "Internationaler Frauentag" to (listOf("BE", "MV") to on(3, 8)),
                "Ostersonntag" to (listOf("BB") to easter),
                "Pfingstsonntag" to (listOf("BB") to easter.plusDays(49)),
                "Fronleichnam" to (listOf("BW", "BY", "HE", "NW", "RP", "SL") to easter.plusDays(60)),
                "Mariä Himmelfahrt" to (listOf("SL") to on(8, 15)),
                "Weltkindertag" to (listOf("TH") to on(9, 20)),
                "Reformationstag" to (listOf("BB", "HB", "HH", "MV", "NI", "SN", "ST", "SH", "TH") to on(10, 31)),
                "Allerheiligen" to (listOf("BW", "BY", "NW", "RP", "SL") to on(11, 1)),
                "Buß- und Bettag" to (listOf("SN") to on(11, 23).with(TemporalAdjusters.previous(DayOfWeek.WEDNESDAY))),
            )
            own.forEach { (name, rule) -> if (state in rule.first) list += name to rule.second }
            return list.sortedBy { it.second }
        }

        // Only these four periods are returned, always ending Christmas on 6 January. The real
        // service also lists shorter breaks, such as Pfingst- or Winterferien, for the states that
        // have them.
        fun schoolHolidays(state: String, year: Int): List<Pair<String, Pair<LocalDate, LocalDate>>> {
            val easter = easterSunday(year)
            val index = STATES.indexOf(state).toLong()
            val summerStart = MonthDay.of(6, 22).atYear(year).with(TemporalAdjusters.nextOrSame(DayOfWeek.MONDAY))
                .plusWeeks(index % 6)
            val autumnStart = MonthDay.of(10, 1).atYear(year).with(TemporalAdjusters.nextOrSame(DayOfWeek.MONDAY))
                .plusWeeks(index % 3)
            return listOf(
                "Osterferien" to (easter.minusDays(6) to easter.plusDays(7)),
                "Sommerferien" to (summerStart to summerStart.plusWeeks(6).minusDays(3)),
                "Herbstferien" to (autumnStart to autumnStart.plusWeeks(2).minusDays(3)),
                "Weihnachtsferien" to (LocalDate.of(year, 12, 23) to LocalDate.of(year + 1, 1, 6)),
            )
        }
    }
}
