package de.bellevan.nocturn.holidays

import de.bellevan.nocturn.data.db.HolidayEntity
import de.bellevan.nocturn.data.db.HolidayType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import java.time.LocalDate
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

/**
 * HTTP-Client zum Abruf von Schulferien- und Feiertagsdaten.
 *
 *   GET https://schulferiendaten.de/api/v1/ferien/{bundesland}/{jahr}.json
 *   GET https://schulferiendaten.de/api/v1/feiertage/{bundesland}/{jahr}.json
 */
@Singleton
class HolidaysApi @Inject constructor() {

    /**
     * One client is shared by all calls, so its connection pool is reused; connect and read each
     * give up after 15 seconds.
     */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    /**
     * Lädt alle Schulferien- oder Feiertage für das gegebene Bundesland und Jahr.
     *
     * @param subdivisionCode  Bundesland-Code ohne "DE-"-Prefix (z. B. "NW") oder
     *                         vollständig inkl. "DE-"-Prefix – beide Formate werden akzeptiert.
     * @param year             Jahr als vierstellige Zahl
     * @param type             Typ der Ferien/Feiertage (SCHOOL oder PUBLIC)
     * @return                 Liste von HolidayEntity-Objekten mit id = 0; bei HTTP-Fehler eine leere Liste
     */
    suspend fun fetchHolidays(
        subdivisionCode: String,
        year: Int,
        type: HolidayType
    ): List<HolidayEntity> = withContext(Dispatchers.IO) {
        // Only an upper-case "DE-" prefix is removed, so "DE-NW" and "NW" both become "nw", but
        // "de-nw" stays "de-nw".
        val bundeslandClean = subdivisionCode.removePrefix("DE-").lowercase()
        val endpoint = if (type == HolidayType.SCHOOL) "ferien" else "feiertage"
        val url = "$baseUrl$endpoint/" +
            "$bundeslandClean/$year.json"

        val request = Request.Builder().url(url).build()
        // execute() blocks on the IO dispatcher and throws IOException on network failure; only a
        // non-2xx status gives an empty list.
        httpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                return@withContext emptyList()
            }

            // A missing body becomes "", which both parsers map to an empty list.
            val body = response.body?.string() ?: ""
            // Entities keep subdivisionCode exactly as passed, so "DE-NW" and "NW" are stored as
            // different bundesland values.
            if (type == HolidayType.SCHOOL) parseSchoolHolidays(body, subdivisionCode)
            else parsePublicHolidays(body, subdivisionCode)
        }
    }

    companion object {
        /**
         * Basisadresse des Dienstes; die Einstellung, mit der ein Ersatzserver auf diesem Rechner
         * an seine Stelle tritt (z. B. "http://127.0.0.1:8080/api/v1/").
         */
        @Volatile
        var baseUrl: String = "https://schulferiendaten.de/api/v1/"
    }

    /**
     * Parst die Schulferien-Antwort.
     *
     * Erwartetes Format:
     * ```json
     * [
     *   {"name": "...", "start": "yyyy-MM-dd", "ende": "yyyy-MM-dd"}
     * ]
     * ```
     */
    private fun parseSchoolHolidays(json: String, subdivisionCode: String): List<HolidayEntity> {
        if (json.isBlank()) return emptyList()
        // A body that is not a JSON array, or an element that is not an object, throws
        // JSONException out of fetchHolidays.
        val array = JSONArray(json)
        return (0 until array.length()).mapNotNull { index ->
            val obj = array.getJSONObject(index)
            // start ist ISO-Format "yyyy-MM-dd" → funktioniert direkt mit LocalDate.parse()
            val start = runCatching { LocalDate.parse(obj.optString("start")) }.getOrNull()
                ?: return@mapNotNull null
            // A missing or unparsable end date falls back to start, giving a one-day entry; a bad
            // start drops the entry.
            val end = runCatching { LocalDate.parse(obj.optString("ende")) }.getOrNull() ?: start
            HolidayEntity(
                // id bleibt auf dem Standardwert 0
                subdivisionCode = subdivisionCode,
                type = HolidayType.SCHOOL.name,
                name = obj.optString("name").takeIf { it.isNotBlank() } ?: return@mapNotNull null,
                startEpochDay = start.toEpochDay(),
                endEpochDay = end.toEpochDay()
            )
        }
    }

    /**
     * Parst die Feiertags-Antwort.
     *
     * Erwartetes Format:
     * ```json
     * [
     *   {"name": "...", "datum": "yyyy-MM-dd"}
     * ]
     * ```
     */
    private fun parsePublicHolidays(json: String, subdivisionCode: String): List<HolidayEntity> {
        if (json.isBlank()) return emptyList()
        val array = JSONArray(json)
        return (0 until array.length()).mapNotNull { index ->
            val obj = array.getJSONObject(index)
            // An entry whose date is missing or not ISO yyyy-MM-dd is skipped rather than failing
            // the whole list.
            val date = runCatching { LocalDate.parse(obj.optString("datum")) }.getOrNull()
                ?: return@mapNotNull null
            HolidayEntity(
                subdivisionCode = subdivisionCode,
                type = HolidayType.PUBLIC.name,
                name = obj.optString("name").takeIf { it.isNotBlank() } ?: return@mapNotNull null,
                // Feiertage sind eintägig – startDate == endDate
                startEpochDay = date.toEpochDay(),
                endEpochDay = date.toEpochDay()
            )
        }
    }
}
