package de.bellevan.nocturn.sound.lethe

import java.io.IOException
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject

/**
 * HTTP-Client des Lethe-Mediendienstes:
 *
 *   POST {baseUrl}/api/v1/pairing/requests        Kopplung anfragen → requestId, expiresAt
 *   GET  {baseUrl}/api/v1/pairing/requests/{id}   Status: pending, denied, expired, approved (+ token)
 *   GET  {baseUrl}/api/v1/library                 Titel (Authorization: Bearer {token})
 *
 * Jeder Fehler kommt als LetheMediaApiException heraus.
 */
@Singleton
class LetheMediaApi @Inject constructor() {

    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    suspend fun requestPairing(
        phoneNumber: String,
        password: String,
        deviceFingerprint: String,
        deviceName: String,
    ): LethePairingRequest {
        val body = JSONObject()
            .put("phoneNumber", phoneNumber)
            .put("password", password)
            .put("deviceFingerprint", deviceFingerprint)
            .put("deviceName", deviceName)
            .toString()
            .toRequestBody("application/json; charset=utf-8".toMediaType())
        val json = call(Request.Builder().url(url("pairing/requests")).post(body).build())
        return LethePairingRequest(json.getString("requestId"), json.optString("expiresAt"))
    }

    suspend fun pollPairing(requestId: String): LethePairingPollResult {
        val json = call(Request.Builder().url(url("pairing/requests/$requestId")).build(), expiredOn = setOf(404, 410))
            ?: return LethePairingPollResult.Expired
        return when (val status = json.getString("status")) {
            "pending" -> LethePairingPollResult.Pending
            "denied" -> LethePairingPollResult.Denied
            "expired" -> LethePairingPollResult.Expired
            "approved" -> LethePairingPollResult.Approved(json.getString("token"))
            else -> throw LetheMediaApiException("Unbekannter Kopplungsstatus: $status")
        }
    }

    suspend fun fetchLibrary(token: String): List<LetheMediaTrack> {
        val json = call(Request.Builder().url(url("library")).header("Authorization", "Bearer $token").build())
        val tracks = json.getJSONArray("tracks")
        return (0 until tracks.length()).map { i ->
            val t = tracks.getJSONObject(i)
            LetheMediaTrack(
                id = t.getString("id"),
                title = t.optString("title").ifEmpty { null },
                artist = t.optString("artist").ifEmpty { null },
                coverUrl = t.optString("coverUrl").ifEmpty { null },
                durationSeconds = if (t.has("durationSeconds")) t.getInt("durationSeconds") else null,
                streamUrl = t.getString("streamUrl"),
            )
        }
    }

    private fun url(path: String): String {
        if (baseUrl.isBlank()) throw LetheMediaApiException("Kein Lethe-Server eingestellt.")
        return "${baseUrl.trimEnd('/')}/api/v1/$path"
    }

    private suspend fun call(request: Request): JSONObject = call(request, emptySet())!!

    /** Returns null for a status in expiredOn; any other failure becomes a LetheMediaApiException. */
    private suspend fun call(request: Request, expiredOn: Set<Int>): JSONObject? = withContext(Dispatchers.IO) {
        try {
            httpClient.newCall(request).execute().use { response ->
                if (response.code in expiredOn) return@withContext null
                val text = response.body?.string().orEmpty()
                if (!response.isSuccessful) {
                    val message = runCatching { JSONObject(text).optString("error") }.getOrNull().orEmpty()
                    throw LetheMediaApiException(message.ifEmpty { "Lethe-Server antwortet mit HTTP ${response.code}." })
                }
                JSONObject(text)
            }
        } catch (e: IOException) {
            throw LetheMediaApiException("Lethe-Server nicht erreichbar.", e)
        } catch (e: JSONException) {
            throw LetheMediaApiException("Ungültige Antwort vom Lethe-Server.", e)
        }
    }

    companion object {
        /**
         * Basisadresse des Dienstes; die Einstellung, mit der ein Server (z. B. ein Ersatzserver
         * auf diesem Rechner, "http://127.0.0.1:8080") eingetragen wird.
         */
        @Volatile
        var baseUrl: String = ""
    }
}
