/*
 * Supplies current weather, a daily forecast of up to 8 days, today's hourly forecast and place
 * search from the OpenWeatherMap HTTP API, and caches each of the three weather kinds in one
 * SharedPreferences file. Each public weather call runs on Dispatchers.IO and returns null when
 * weather is disabled in AppPreferences. Otherwise it serves the cache while it is young enough,
 * or calls a private fetch method that resolves a location, sends a blocking OkHttp request,
 * parses the JSON and writes the cache back. A failed fetch falls back to whatever the cache
 * holds, even if stale. The forecast and hourly fetches also keep a readable failure message in
 * lastForecastError and lastHourlyError, cleared on success.
 */
package de.bellevan.nocturn.weather

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat
import dagger.hilt.android.qualifiers.ApplicationContext
import de.bellevan.nocturn.BuildConfig
import de.bellevan.nocturn.onboarding.AppPreferences
import java.net.URLEncoder
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

// How long cached weather data stays valid.
private const val CACHE_VALIDITY_MS = 30 * 60 * 1_000L

// How long cached forecast data stays valid.
private const val FORECAST_CACHE_VALIDITY_MS = 60 * 60 * 1_000L

/**
 * Singleton, so all callers share one HTTP client and one view of the cache timestamps. The public
 * suspend functions may run concurrently on the IO pool; besides the preferences file, the only
 * mutable state is the two error fields.
 */
@Singleton
class WeatherRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val appPreferences: AppPreferences,
) {
    // Gemeinsamer Cache: Aktuell-Wetter, Tagesvorhersage und Stundenverlauf.
    private val cachePrefs = context.getSharedPreferences("weather_widget_cache", Context.MODE_PRIVATE)

    /**
     * Connect and read timeouts of 10 seconds each bound how long a fetch can block its IO thread
     * before the call throws and the surrounding runCatching turns the failure into null or an
     * error message.
     */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()

    /**
     * Gibt detailliert das aktuelle Wetter für den aktuellen Standort zurück,
     * oder null, wenn Wetter deaktiviert ist.
     * Holt per API nur dann neu, wenn kein Cache vorliegt oder er älter als
     * 30 Minuten ist. Offline: liefert den zuletzt gecachten Wert oder null.
     */
    suspend fun currentWeather(): DetailedWeather? = withContext(Dispatchers.IO) {
        // Checked before the cache, so disabling weather hides even cached data, although the
        // cache itself is not cleared here.
        if (!appPreferences.isWeatherEnabled) return@withContext null
        val cached = readCache()
        val cachedAt = cachePrefs.getLong(KEY_CACHED_AT, 0L)
        // A missing cache makes readCache return null, so the timestamp default of 0 never decides
        // alone. Example: data cached 20 minutes ago (1,200,000 ms) is under 1,800,000 ms and is
        // returned without any request.
        if (cached != null && System.currentTimeMillis() - cachedAt < CACHE_VALIDITY_MS) {
            return@withContext cached
        }
        // Refresh path: a null fetch result (no key, no location, HTTP or parse failure) falls
        // back to the stale cache, which may itself be null.
        fetchFromApi() ?: cached
    }

    /** Gib die 8-Tage-Tiefenvorhersage (One Call 4.0) zurück.
     *  Cache: 1 Stunde; Offline: letzter Cache; Wetter deaktiviert: null */
    suspend fun dailyForecast(): List<DailyForecast>? = withContext(Dispatchers.IO) {
        if (!appPreferences.isWeatherEnabled) return@withContext null
        val cached = readForecastCache()
        val cachedAt = cachePrefs.getLong(KEY_FORECAST_CACHED_AT, 0L)
        // Same rule with a one-hour window: a list cached 45 minutes ago is served, while one
        // cached 61 minutes ago triggers a fetch.
        if (cached != null && System.currentTimeMillis() - cachedAt < FORECAST_CACHE_VALIDITY_MS) {
            return@withContext cached
        }
        // On failure the fetch sets lastForecastError while the older cached list, if any, is
        // still returned, so callers can show stale data and the error together.
        fetchForecastFromApi() ?: cached
    }

    /** Gib den heutigen Stundenverlauf zurück (One Call 4.0, 1h-Timeline gefiltert auf heute).
     *  Cache: 30 Minuten; Offline: letzter Cache; Wetter deaktiviert: null */
    suspend fun hourlyForecastToday(): List<HourlyForecast>? = withContext(Dispatchers.IO) {
        if (!appPreferences.isWeatherEnabled) return@withContext null
        val cached = readHourlyCache()
        val cachedAt = cachePrefs.getLong(KEY_HOURLY_CACHED_AT, 0L)
        // 1,800,000 ms is 30 minutes, the same interval as the current-weather cache. A list
        // cached on an earlier day holds that day's hours, so it only serves as the offline fallback.
        val cachedToday = Instant.ofEpochMilli(cachedAt).atZone(ZoneId.systemDefault()).toLocalDate() == LocalDate.now()
        // All three conditions must hold: a list cached at 23:50 and read at 00:10 fails
        // cachedToday even though only 20 minutes have passed.
        if (cached != null && cachedToday && System.currentTimeMillis() - cachedAt < CACHE_VALIDITY_MS) {
            return@withContext cached
        }
        // The fallback does not check the day, so offline this can return an earlier day's hours.
        fetchHourlyFromApi() ?: cached
    }

    /**
     * Removes every key in the shared cache file, covering all three caches and their timestamps,
     * so each next weather call finds no cache and fetches. apply updates the in-memory
     * preferences at once and writes to disk in the background. The two error fields keep their
     * values.
     */
    fun clearCache() {
        cachePrefs.edit().clear().apply()
    }

    /** Fehler des letzten Tiefenvorhersage-Abrufs (null bei Erfolg). */
    @Volatile
    var lastForecastError: String? = null
        private set

    /** Fehler des letzten Stundenverlauf-Abrufs (null bei Erfolg). */
    @Volatile
    var lastHourlyError: String? = null
        /**
         * Same contract as lastForecastError, maintained by fetchHourlyFromApi.
         */
        private set

    /** Sucht passende Orte serverseitig per Geocoding 1.0.
     *  Ohne API-Key, bei leerer Anfrage oder bei einem Fehler → leere Liste. */
    suspend fun searchLocations(query: String): List<GeoSuggestion> = withContext(Dispatchers.IO) {
        val apiKey = BuildConfig.OPENWEATHER_API_KEY
        // Unlike the weather calls, this does not check isWeatherEnabled; it needs only a key and
        // a non-blank query.
        if (apiKey.isBlank() || query.isBlank()) return@withContext emptyList()
        runCatching {
            // The query is URL-encoded as UTF-8 so spaces and umlauts survive in the q parameter;
            // limit=5 caps the number of results on the server side.
            val encoded = URLEncoder.encode(query, "UTF-8")
            val url = "${appPreferences.weatherBaseUrl}/geo/1.0/direct?q=$encoded&limit=5&appid=$apiKey"
            httpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) return@runCatching emptyList<GeoSuggestion>()
                // An empty or non-array body makes JSONArray throw. The outer runCatching turns
                // that into an empty list, as it does for an entry missing name, lat or lon.
                val array = JSONArray(response.body?.string() ?: "")
                (0 until array.length()).map { i ->
                    val obj = array.getJSONObject(i)
                    // The label is the name, then state and country only when non-blank. Example:
                    // name Springfield, empty state and country US give "Springfield, US".
                    val parts = listOfNotNull(
                        obj.getString("name"),
                        obj.optString("state", "").takeIf { it.isNotBlank() },
                        obj.optString("country", "").takeIf { it.isNotBlank() },
                    )
                    GeoSuggestion(parts.joinToString(", "), obj.getDouble("lat"), obj.getDouble("lon"))
                }
            }
        }.getOrDefault(emptyList())
    }

    // ── Netzwerk ─────────────────────────────────────────────────────────────

    private fun fetchFromApi(): DetailedWeather? {
        val apiKey = BuildConfig.OPENWEATHER_API_KEY
        // A blank key means no request and no error message; currentWeather then returns the
        // cache.
        if (apiKey.isBlank()) return null

        // Prefers the manual location, else the newest last-known fix; null when neither exists.
        val location = resolvedLocation() ?: return null

        return runCatching {
            val url = "${appPreferences.weatherBaseUrl}/data/2.5/weather" +
                "?lat=${location.latitude}&lon=${location.longitude}" +
                "&appid=$apiKey&units=metric&lang=de"

            // use closes the response on every path. A non-2xx code returns null without reading
            // the body; a success is parsed and cached before being returned.
            httpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) return@use null
                val body = response.body?.string().orEmpty()
                // JSONObject throws on an empty body, and parseWeather throws when a required
                // field is missing. runCatching turns both into null, so nothing is cached.
                val weather = parseWeather(JSONObject(body))
                // writeCache also stamps KEY_CACHED_AT, which restarts the 30-minute window.
                writeCache(weather)
                weather
            }
        }.getOrNull()
    }

    private fun fetchForecastFromApi(): List<DailyForecast>? {
        val apiKey = BuildConfig.OPENWEATHER_API_KEY
        if (apiKey.isBlank()) {
            // Set here because the runCatching below, which otherwise records the error, is never
            // reached on this path.
            lastForecastError = "Kein OpenWeatherMap-API-Key hinterlegt."
            return null
        }

        val location = resolvedLocation()
        if (location == null) {
            lastForecastError = "Kein Standort verfügbar (Berechtigung/Ortswahl prüfen)."
            return null
        }

        // Unlike fetchFromApi, failures are thrown as exceptions carrying a message, so the also
        // block below can store that message.
        return runCatching {
            // One Call API 4.0: Tagesvorhersage, höchstens 8 Tage.
            val url = "${appPreferences.weatherBaseUrl}/data/4.0/onecall/timeline/1day" +
                "?lat=${location.latitude}&lon=${location.longitude}" +
                "&appid=$apiKey&units=metric&lang=de"

            httpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) {
                    // Echten Grund nach oben melden — mit Anfang des Fehler-Bodys.
                    val detail = response.body?.string().orEmpty().take(200)
                    // Message example: code 401, an empty status message and the body "invalid
                    // key" give "HTTP 401 – invalid key". trim drops the space left by an empty
                    // status message, and a blank body adds nothing.
                    throw IllegalStateException(
                        "HTTP ${response.code} ${response.message}".trim() +
                            detail.takeIf { it.isNotBlank() }?.let { " – $it" }.orEmpty(),
                    )
                }
                // The body is read only once, because the failure branch above always throws. At
                // most 8 days are kept: a data array of 10 entries yields 8 and one of 5 yields 5,
                // and that list is cached before it is returned.
                val body = response.body?.string().orEmpty()
                // One Call 4.0 liefert den Verlauf unter "data".
                val daily = JSONObject(body).optJSONArray("data")
                    ?: throw IllegalStateException(
                        "Antwort enthält kein \"data\"-Feld: ${body.take(200)}",
                    )
                (0 until minOf(8, daily.length()))
                    .map { parseDailyForecast(daily.getJSONObject(it)) }
                    .also { writeForecastCache(it) }
            }
        }.also { result ->
            // Fehler des letzten Abrufs merken; bei Erfolg zurücksetzen.
            lastForecastError = result.exceptionOrNull()?.let { it.message ?: it.toString() }
        }.getOrNull()
    }

    /** One Call 4.0: 1h-Timeline gefiltert auf heute (Ortszeit). */
    private fun fetchHourlyFromApi(): List<HourlyForecast>? {
        val apiKey = BuildConfig.OPENWEATHER_API_KEY
        if (apiKey.isBlank()) {
            lastHourlyError = "Kein OpenWeatherMap-API-Key hinterlegt."
            return null
        }

        val location = resolvedLocation()
        if (location == null) {
            lastHourlyError = "Kein Standort verfügbar (Berechtigung/Ortswahl prüfen)."
            return null
        }

        // Same error handling and recording as fetchForecastFromApi, against the 1h timeline.
        return runCatching {
            val url = "${appPreferences.weatherBaseUrl}/data/4.0/onecall/timeline/1h" +
                "?lat=${location.latitude}&lon=${location.longitude}" +
                "&appid=$apiKey&units=metric&lang=de"

            httpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) {
                    val detail = response.body?.string().orEmpty().take(200)
                    throw IllegalStateException(
                        "HTTP ${response.code} ${response.message}".trim() +
                            detail.takeIf { it.isNotBlank() }?.let { " – $it" }.orEmpty(),
                    )
                }
                val body = response.body?.string().orEmpty()
                val data = JSONObject(body).optJSONArray("data")
                    ?: throw IllegalStateException(
                        "Antwort enthält kein \"data\"-Feld: ${body.take(200)}",
                    )
                // today is taken once, so every entry is compared with the same date. Each dt is
                // converted in the device's default time zone, and only matching hours are kept.
                // The filtered list is cached even when it is empty, and an empty list then counts
                // as a cache hit.
                val today = LocalDate.now()
                (0 until data.length())
                    .map { parseHourlyForecast(data.getJSONObject(it)) }
                    .filter { entry ->
                        Instant.ofEpochMilli(entry.timeEpochMillis)
                            .atZone(ZoneId.systemDefault())
                            .toLocalDate() == today
                    }
                    .also { writeHourlyCache(it) }
            }
        }.also { result ->
            lastHourlyError = result.exceptionOrNull()?.let { it.message ?: it.toString() }
        }.getOrNull()
    }

    /**
     * dt arrives in seconds and is multiplied by 1000 for epoch milliseconds. pop is a fraction
     * from 0 to 1, so 0.5 becomes 50. toInt truncates toward zero, so 12.8 becomes 12 and -0.6
     * becomes 0.
     */
    private fun parseHourlyForecast(obj: JSONObject): HourlyForecast {
        // Only the first weather entry feeds the emoji and description; an empty array throws and
        // fails the whole fetch.
        val weatherObj = obj.getJSONArray("weather").getJSONObject(0)
        return HourlyForecast(
            timeEpochMillis = obj.getLong("dt") * 1000L,
            temperatureCelsius = obj.getDouble("temp").toInt(),
            emoji = emojiForConditionId(weatherObj.getInt("id")),
            description = weatherObj.optString("description", "")
                .replaceFirstChar { it.uppercase() },
            precipitationProbabilityPercent = (obj.optDouble("pop", 0.0) * 100).toInt(),
        )
    }

    private fun parseDailyForecast(obj: JSONObject): DailyForecast {
        val temp = obj.getJSONObject("temp")
        val weatherObj = obj.getJSONArray("weather").getJSONObject(0)
        // Fehlende Werte als -1.0 markieren; negative Werte werden unten zu null.
        val humidityAfternoon = obj.optJSONObject("humidity")?.optDouble("afternoon", -1.0) ?: -1.0
        // Under units=metric wind speed is in m/s; times 3.6 gives km/h, so 5.0 m/s becomes 18
        // km/h.
        val windMax = obj.optJSONObject("wind")?.optJSONObject("max")?.optDouble("speed", -1.0) ?: -1.0
        val pressureAfternoon = obj.optJSONObject("pressure")?.optDouble("afternoon", -1.0) ?: -1.0
        // Precipitation stays a Double in mm, while the other optional values are truncated to
        // Int.
        val precipTotal = obj.optJSONObject("precipitation")?.optDouble("total", -1.0) ?: -1.0
        return DailyForecast(
            dateEpochMillis = obj.getLong("dt") * 1000L,
            minCelsius = temp.getDouble("min").toInt(),
            maxCelsius = temp.getDouble("max").toInt(),
            emoji = emojiForConditionId(weatherObj.getInt("id")),
            description = weatherObj.optString("description", "")
                .replaceFirstChar { it.uppercase() },
            precipitationProbabilityPercent = (obj.optDouble("pop", 0.0) * 100).toInt(),
            summary = obj.optString("summary", "").takeIf { it.isNotBlank() },
            humidityPercent = humidityAfternoon.takeIf { it >= 0 }?.toInt(),
            windSpeedKmh = windMax.takeIf { it >= 0 }?.let { (it * 3.6).toInt() },
            pressureHpa = pressureAfternoon.takeIf { it >= 0 }?.toInt(),
            precipitationMm = precipTotal.takeIf { it >= 0 },
        )
    }

    /**
     * main with temp, feels_like, temp_min, temp_max, humidity and pressure, and a non-empty
     * weather array, are required and throw when missing. name, wind and sys fall back to an empty
     * string or 0.
     */
    private fun parseWeather(root: JSONObject): DetailedWeather {
        val main = root.getJSONObject("main")
        val weatherObj = root.getJSONArray("weather").getJSONObject(0)
        val conditionId = weatherObj.getInt("id")
        val windMs = root.optJSONObject("wind")?.optDouble("speed", 0.0) ?: 0.0
        // A missing sys object or missing sunrise or sunset gives 0, which stays 0 after the
        // seconds-to-milliseconds conversion.
        val sys = root.optJSONObject("sys")

        return DetailedWeather(
            cityName = root.optString("name", ""),
            temperatureCelsius = main.getDouble("temp").toInt(),
            feelsLikeCelsius = main.getDouble("feels_like").toInt(),
            tempMinCelsius = main.getDouble("temp_min").toInt(),
            tempMaxCelsius = main.getDouble("temp_max").toInt(),
            humidityPercent = main.getInt("humidity"),
            pressureHpa = main.getInt("pressure"),
            windSpeedKmh = (windMs * 3.6).toInt(),
            description = weatherObj.optString("description", "")
                .replaceFirstChar { it.uppercase() },
            emoji = emojiForConditionId(conditionId),
            sunriseEpochMillis = (sys?.optLong("sunrise", 0) ?: 0L) * 1000L,
            sunsetEpochMillis = (sys?.optLong("sunset", 0) ?: 0L) * 1000L,
        )
    }

    // ── Standort ─────────────────────────────────────────────────────────────

    private fun resolvedLocation(): Location? {
        // A manually chosen place always wins over the device location and needs no location
        // permission.
        appPreferences.manualLocation.value?.let { manual ->
            return Location("manual").apply {
                // The provider name "manual" only labels this Location, which is built just to
                // carry the coordinates.
                latitude = manual.latitude
                longitude = manual.longitude
            }
        }

        return lastKnownLocation()
    }

    private fun lastKnownLocation(): Location? {
        // Only ACCESS_COARSE_LOCATION is checked. Without it no provider is queried, and the
        // forecast fetches report that no location is available.
        val granted = ContextCompat.checkSelfPermission(
            context, Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        if (!granted) return null

        val lm = ContextCompat.getSystemService(context, LocationManager::class.java)
            ?: return null

        // Asks every known provider for its last cached fix without requesting a new one. A
        // provider that throws or has no fix is skipped, and the fix with the largest time wins.
        return lm.allProviders
            .mapNotNull { runCatching { lm.getLastKnownLocation(it) }.getOrNull() }
            .maxByOrNull { it.time }
    }

    // ── Cache ────────────────────────────────────────────────────────────────

    private fun readCache(): DetailedWeather? {
        // Int.MIN_VALUE marks an absent temperature. A cache hit requires both temp and emoji to
        // be present.
        val temp = cachePrefs.getInt(KEY_TEMP, Int.MIN_VALUE)
        val emoji = cachePrefs.getString(KEY_EMOJI, null)
        if (temp == Int.MIN_VALUE || emoji == null) return null

        // Optional fields fall back: feels-like, min and max default to temp, the other numbers to
        // 0 and the strings to empty.
        return DetailedWeather(
            cityName = cachePrefs.getString(KEY_CITY, "") ?: "",
            temperatureCelsius = temp,
            feelsLikeCelsius = cachePrefs.getInt(KEY_FEELS_LIKE, temp),
            tempMinCelsius = cachePrefs.getInt(KEY_TEMP_MIN, temp),
            tempMaxCelsius = cachePrefs.getInt(KEY_TEMP_MAX, temp),
            humidityPercent = cachePrefs.getInt(KEY_HUMIDITY, 0),
            pressureHpa = cachePrefs.getInt(KEY_PRESSURE, 0),
            windSpeedKmh = cachePrefs.getInt(KEY_WIND, 0),
            description = cachePrefs.getString(KEY_DESCRIPTION, "") ?: "",
            emoji = emoji,
            sunriseEpochMillis = cachePrefs.getLong(KEY_SUNRISE, 0L),
            sunsetEpochMillis = cachePrefs.getLong(KEY_SUNSET, 0L),
        )
    }

    private fun writeCache(weather: DetailedWeather) {
        // All fields and the timestamp go through one editor, so the data and KEY_CACHED_AT are
        // applied together.
        cachePrefs.edit()
            .putString(KEY_CITY, weather.cityName)
            .putInt(KEY_TEMP, weather.temperatureCelsius)
            .putInt(KEY_FEELS_LIKE, weather.feelsLikeCelsius)
            .putInt(KEY_TEMP_MIN, weather.tempMinCelsius)
            .putInt(KEY_TEMP_MAX, weather.tempMaxCelsius)
            .putInt(KEY_HUMIDITY, weather.humidityPercent)
            .putInt(KEY_PRESSURE, weather.pressureHpa)
            .putInt(KEY_WIND, weather.windSpeedKmh)
            .putString(KEY_DESCRIPTION, weather.description)
            .putString(KEY_EMOJI, weather.emoji)
            .putLong(KEY_SUNRISE, weather.sunriseEpochMillis)
            .putLong(KEY_SUNSET, weather.sunsetEpochMillis)
            .putLong(KEY_CACHED_AT, System.currentTimeMillis())
            .apply()
    }

    private fun readForecastCache(): List<DailyForecast>? {
        val json = cachePrefs.getString(KEY_FORECAST_DATA, null) ?: return null
        // The forecast is stored as a JSON array string. Corrupt JSON or a missing required key
        // makes runCatching return null, which callers treat as no cache.
        return runCatching {
            val array = JSONArray(json)
            (0 until array.length()).map { i ->
                val obj = array.getJSONObject(i)
                DailyForecast(
                    dateEpochMillis = obj.getLong("date"),
                    minCelsius = obj.getInt("min"),
                    maxCelsius = obj.getInt("max"),
                    emoji = obj.getString("emoji"),
                    description = obj.getString("description"),
                    precipitationProbabilityPercent = obj.getInt("pop"),
                    summary = obj.optString("summary", "").takeIf { it.isNotBlank() },
                    humidityPercent = obj.optInt("humidity", -1).takeIf { it >= 0 },
                    windSpeedKmh = obj.optInt("wind", -1).takeIf { it >= 0 },
                    pressureHpa = obj.optInt("pressure", -1).takeIf { it >= 0 },
                    precipitationMm = obj.optDouble("precipitation", -1.0).takeIf { it >= 0 },
                )
            }
        }.getOrNull()
    }

    private fun writeForecastCache(forecast: List<DailyForecast>) {
        val array = JSONArray()
        for (day in forecast) {
            // Null optionals are written as -1, or an empty summary. readForecastCache maps
            // negative values and a blank summary back to null, so the keys and sentinels here
            // must match the read side.
            array.put(JSONObject()
                .put("date", day.dateEpochMillis)
                .put("min", day.minCelsius)
                .put("max", day.maxCelsius)
                .put("emoji", day.emoji)
                .put("description", day.description)
                .put("pop", day.precipitationProbabilityPercent)
                .put("summary", day.summary ?: "")
                .put("humidity", day.humidityPercent ?: -1)
                .put("wind", day.windSpeedKmh ?: -1)
                .put("pressure", day.pressureHpa ?: -1)
                .put("precipitation", day.precipitationMm ?: -1.0)
            )
        }
        // Data and timestamp are applied in one batch, so the one-hour window always matches the
        // stored list.
        cachePrefs.edit()
            .putString(KEY_FORECAST_DATA, array.toString())
            .putLong(KEY_FORECAST_CACHED_AT, System.currentTimeMillis())
            .apply()
    }

    private fun readHourlyCache(): List<HourlyForecast>? {
        val json = cachePrefs.getString(KEY_HOURLY_DATA, null) ?: return null
        // Same format rules as readForecastCache, except that all five keys are required and there
        // are no optional fields.
        return runCatching {
            val array = JSONArray(json)
            (0 until array.length()).map { i ->
                val obj = array.getJSONObject(i)
                HourlyForecast(
                    timeEpochMillis = obj.getLong("time"),
                    temperatureCelsius = obj.getInt("temp"),
                    emoji = obj.getString("emoji"),
                    description = obj.getString("description"),
                    precipitationProbabilityPercent = obj.getInt("pop"),
                )
            }
        }.getOrNull()
    }

    private fun writeHourlyCache(hourly: List<HourlyForecast>) {
        val array = JSONArray()
        for (entry in hourly) {
            array.put(JSONObject()
                .put("time", entry.timeEpochMillis)
                .put("temp", entry.temperatureCelsius)
                .put("emoji", entry.emoji)
                .put("description", entry.description)
                .put("pop", entry.precipitationProbabilityPercent)
            )
        }
        // This timestamp also decides in hourlyForecastToday whether the stored list belongs to
        // today.
        cachePrefs.edit()
            .putString(KEY_HOURLY_DATA, array.toString())
            .putLong(KEY_HOURLY_CACHED_AT, System.currentTimeMillis())
            .apply()
    }

    // ── Hilfsfunktionen ──────────────────────────────────────────────────────

    /** Mappt OpenWeatherMap weather.id auf passende Emoji-Darstellung. */
    private fun emojiForConditionId(id: Int): String = when (id) {
        in 200..232 -> "⛈"   // Gewitter
        in 300..321 -> "🌦"   // Nieselregen
        in 500..531 -> "🌧"   // Regen
        in 600..622 -> "❄"    // Schnee
        in 701..781 -> "🌫"   // Nebel / Dunst
        // Only exact codes match here. 802 and above, and any id outside the listed ranges, fall
        // to the cloudy default.
        800         -> "☀"    // Klar
        801         -> "🌤"   // Leicht bewölkt
        else        -> "☁"    // Bewölkt
    }

    /**
     * All keys share the one weather_widget_cache file, so each name must stay unique across the
     * three caches; clearCache removes them all.
     */
    private companion object {
        private const val KEY_TEMP = "temp"
        private const val KEY_FEELS_LIKE = "feels_like"
        private const val KEY_TEMP_MIN = "temp_min"
        private const val KEY_TEMP_MAX = "temp_max"
        private const val KEY_HUMIDITY = "humidity"
        private const val KEY_PRESSURE = "pressure"
        private const val KEY_WIND = "wind"
        private const val KEY_DESCRIPTION = "description"
        private const val KEY_EMOJI = "emoji"
        private const val KEY_CITY = "city"
        /**
         * Timestamp of the current-weather cache, in epoch milliseconds from
         * System.currentTimeMillis.
         */
        private const val KEY_CACHED_AT = "cached_at"
        private const val KEY_SUNRISE = "sunrise"
        private const val KEY_SUNSET = "sunset"

        private const val KEY_FORECAST_DATA = "forecast_data"
        private const val KEY_FORECAST_CACHED_AT = "forecast_cached_at"

        private const val KEY_HOURLY_DATA = "hourly_data"
        private const val KEY_HOURLY_CACHED_AT = "hourly_cached_at"
    }
}
