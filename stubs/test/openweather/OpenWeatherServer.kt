// Stand-in for the OpenWeather service (api.openweathermap.org) in tests: a small HTTP server on
// 127.0.0.1 (free port) answering /data/2.5/weather, /data/4.0/onecall/timeline/1day and /1h and
// /geo/1.0/direct in OpenWeather's JSON shapes. Weather values are computed from the requested
// place and the current time (colder towards the poles, a yearly and a daily wave, sun times from
// the solar declination, conditions drawn from place and hour); the place search runs over a small
// table. Any appid is accepted; a missing one, or a path prefix in [denied], gets HTTP 401.
package openweather

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.ZoneOffset
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.roundToLong
import kotlin.math.sin
import kotlin.math.tan
import org.json.JSONArray
import org.json.JSONObject

class OpenWeatherServer : AutoCloseable {
    private class Place(val name: String, val state: String, val country: String, val lat: Double, val lon: Double)

    private val places = listOf(
        Place("Berlin", "Berlin", "DE", 52.52, 13.40), Place("Hamburg", "Hamburg", "DE", 53.55, 9.99),
        Place("München", "Bayern", "DE", 48.14, 11.58), Place("Münster", "Nordrhein-Westfalen", "DE", 51.96, 7.63),
        Place("Köln", "Nordrhein-Westfalen", "DE", 50.94, 6.96), Place("Frankfurt am Main", "Hessen", "DE", 50.11, 8.68),
        Place("Freiburg im Breisgau", "Baden-Württemberg", "DE", 47.99, 7.85), Place("Leipzig", "Sachsen", "DE", 51.34, 12.37),
        Place("Wien", "Wien", "AT", 48.21, 16.37), Place("Zürich", "Zürich", "CH", 47.37, 8.54),
        Place("Paris", "Ile-de-France", "FR", 48.86, 2.35), Place("Palma", "Balearische Inseln", "ES", 39.57, 2.65),
    )

    /** Path prefixes answered with 401, as OpenWeather answers a key without access to them. */
    val denied = mutableSetOf<String>()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { handle(it) }
        start()
    }

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    override fun close() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val lat = query["lat"]?.toDoubleOrNull()
        val lon = query["lon"]?.toDoubleOrNull()
        val now = System.currentTimeMillis() / 1000
        val (code, body) = when {
            // Any non-blank appid passes here, while OpenWeather answers 401 to a key it does not
            // know.
            query["appid"].isNullOrBlank() || denied.any { path.startsWith(it) } ->
                401 to JSONObject().put("cod", 401).put("message", "Invalid API key.").toString()
            path == "/geo/1.0/direct" -> 200 to search(query["q"].orEmpty(), query["limit"]?.toIntOrNull() ?: 5).toString()
            lat == null || lon == null -> 400 to JSONObject().put("cod", "400").put("message", "Nothing to geocode").toString()
            // Temperatures are always °C and the units parameter is never read, while OpenWeather
            // gives Kelvin unless units asks for metric or imperial.
            path == "/data/2.5/weather" -> 200 to current(lat, lon, now).toString()
            path == "/data/4.0/onecall/timeline/1day" -> 200 to JSONObject().put("data", daily(lat, lon, now)).toString()
            path == "/data/4.0/onecall/timeline/1h" -> 200 to JSONObject().put("data", hourly(lat, lon, now)).toString()
            else -> 404 to JSONObject().put("cod", "404").put("message", "Internal error").toString()
        }
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun search(q: String, limit: Int): JSONArray {
        val name = q.substringBefore(',').trim()
        // Only the part of q before the first comma is matched, as a name prefix over the table,
        // so a state or country after the comma is ignored, while OpenWeather uses them to narrow
        // the search.
        return JSONArray(places.filter { name.isNotEmpty() && it.name.startsWith(name, ignoreCase = true) }.take(limit).map {
            JSONObject().put("name", it.name).put("state", it.state).put("country", it.country).put("lat", it.lat).put("lon", it.lon)
        })
    }

    /** °C at a place and instant: 32 - 0.5·|lat| mean, ±0.2·|lat| over the year, ±5 over the (solar) day. */
    private fun temperature(lat: Double, lon: Double, t: Long): Double {
        val dayOfYear = Instant.ofEpochSecond(t).atZone(ZoneOffset.UTC).dayOfYear
        val season = cos(2 * PI * (dayOfYear - 200) / 365) * (if (lat >= 0) 1 else -1)
        val solarHour = ((t % 86_400) / 3600.0 + lon / 15 + 24) % 24
        return round1(32 - 0.5 * abs(lat) + 0.2 * abs(lat) * season + 5 * cos(2 * PI * (solarHour - 15) / 24))
    }

    /** A draw 0..99 from place and time bucket (hour or day), so the same request gives the same answer. */
    private fun draw(lat: Double, lon: Double, bucket: Long): Int {
        val h = (lat * 10).roundToLong() * 73_856_093 xor (lon * 10).roundToLong() * 19_349_663 xor bucket * 83_492_791
        return Math.floorMod(h, 100L).toInt()
    }

    private fun conditionId(d: Int, temp: Double) = when {
        d < 35 -> 800; d < 50 -> 801; d < 62 -> 802; d < 72 -> 804
        d < 82 -> if (temp < 1) 600 else 500
        d < 88 -> if (temp < 1) 601 else 501
        d < 93 -> 300; d < 97 -> 741; else -> 211
    }

    /**
     * Each entry carries only id and description, without OpenWeather's main and icon fields, and
     * the text is German whatever lang asks, while OpenWeather answers in English by default.
     */
    private fun weather(id: Int) = JSONArray().put(JSONObject().put("id", id).put("description", when (id) {
        800 -> "Klarer Himmel"; 801 -> "Ein paar Wolken"; 802 -> "Mäßig bewölkt"; 804 -> "Bedeckt"
        600 -> "Mäßiger Schnee"; 601 -> "Schnee"; 500 -> "Leichter Regen"; 501 -> "Mäßiger Regen"
        300 -> "Nieselregen"; 741 -> "Nebel"; else -> "Gewitter"
    }))

    private fun pop(id: Int, d: Int) = if (id < 700) 0.5 + d % 40 / 100.0 else d % 20 / 100.0

    private fun current(lat: Double, lon: Double, now: Long): JSONObject {
        val temp = temperature(lat, lon, now)
        val d = draw(lat, lon, now / 3600)
        val wind = 1.5 + d % 9
        val dayStart = now - now % 86_400
        val (sunrise, sunset) = sunTimes(lat, lon, now)
        val nearest = places.minByOrNull { hypot(it.lat - lat, it.lon - lon) }?.takeIf { hypot(it.lat - lat, it.lon - lon) < 0.5 }
        // The answer leaves out the coord, clouds, visibility and timezone fields that
        // OpenWeather's current weather carries.
        return JSONObject()
            .put("weather", weather(conditionId(d, temp)))
            .put("main", JSONObject().put("temp", temp).put("feels_like", round1(temp - 0.6 * wind))
                .put("temp_min", temperature(lat, lon, dayStart + ((3 - lon / 15) * 3600).toLong()))
                .put("temp_max", temperature(lat, lon, dayStart + ((15 - lon / 15) * 3600).toLong()))
                .put("pressure", 1000 + d * 7 % 30).put("humidity", 55 + d % 40))
            .put("wind", JSONObject().put("speed", wind))
            .put("sys", JSONObject().put("sunrise", sunrise).put("sunset", sunset).put("country", nearest?.country ?: ""))
            .put("name", nearest?.name ?: "").put("dt", now)
    }

    /** Eight days from the place's own (solar-time) today, each stamped at its local noon. */
    private fun daily(lat: Double, lon: Double, now: Long): JSONArray {
        val offset = (lon / 15).roundToLong() * 3600
        val firstDay = Math.floorDiv(now + offset, 86_400L)
        return JSONArray((0 until 8).map { i ->
            val noon = (firstDay + i) * 86_400 + 43_200 - offset
            val min = temperature(lat, lon, noon - 9 * 3600)
            val max = temperature(lat, lon, noon + 3 * 3600)
            val d = draw(lat, lon, firstDay + i)
            val id = conditionId(d, min)
            JSONObject().put("dt", noon).put("temp", JSONObject().put("min", min).put("max", max))
                .put("weather", weather(id)).put("pop", pop(id, d))
                .put("humidity", JSONObject().put("afternoon", 45 + d % 40))
                .put("wind", JSONObject().put("max", JSONObject().put("speed", 3.0 + d % 12)))
                .put("pressure", JSONObject().put("afternoon", 1000 + d * 7 % 30))
                .put("precipitation", JSONObject().put("total", if (id < 700) round1(pop(id, d) * 8) else 0.0))
        })
    }

    /** 48 hours from the current full hour. */
    private fun hourly(lat: Double, lon: Double, now: Long): JSONArray {
        val firstHour = now - now % 3600
        return JSONArray((0 until 48).map { i ->
            val t = firstHour + i * 3600L
            val temp = temperature(lat, lon, t)
            val d = draw(lat, lon, t / 3600)
            val id = conditionId(d, temp)
            JSONObject().put("dt", t).put("temp", temp).put("weather", weather(id)).put("pop", pop(id, d))
        })
    }

    private fun sunTimes(lat: Double, lon: Double, now: Long): Pair<Long, Long> {
        val dayOfYear = Instant.ofEpochSecond(now).atZone(ZoneOffset.UTC).dayOfYear
        val declination = Math.toRadians(23.44) * sin(2 * PI * (284 + dayOfYear) / 365)
        val halfDayHours = Math.toDegrees(acos((-tan(Math.toRadians(lat)) * tan(declination)).coerceIn(-1.0, 1.0))) / 15
        val noon = now - now % 86_400 + ((12 - lon / 15) * 3600).toLong()
        return (noon - halfDayHours * 3600).toLong() to (noon + halfDayHours * 3600).toLong()
    }

    private fun round1(v: Double) = Math.round(v * 10) / 10.0
}
