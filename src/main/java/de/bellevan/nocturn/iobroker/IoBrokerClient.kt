/*
 * Calls the REST endpoints of an ioBroker simple-api adapter. Every public method takes the full
 * connection settings and passes them to the private get, which builds the URL, adds Basic auth
 * when a username is set and throws on any non-2xx status. The public methods catch these throws
 * and return false or a failed Result instead. Only the OkHttpClient is shared between calls.
 */
package de.bellevan.nocturn.iobroker

import android.util.Log
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Credentials
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

private const val TAG = "IoBrokerClient"

/**
 * Spricht die REST-Schnittstelle des simple-api-Adapters von ioBroker:
 *
 *   GET /getPlainValue/system.adapter.admin.0.alive   Verbindungstest
 *   GET /objects?pattern=*&type=state                 Datenpunkte mit Namen
 *   GET /states?pattern=*                             aktuelle Werte
 *   GET /set/{id}?value=…                             Wert setzen
 *
 * Benutzer und Passwort gehen als Basic-Auth mit, wenn ein Benutzer eingetragen ist.
 */
@Singleton
class IoBrokerClient @Inject constructor() {

    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()

    /**
     * Returns true on any 2xx answer; the alive value in the body is never read.
     */
    suspend fun checkHealth(host: String, port: Int, useHttps: Boolean, username: String, password: String): Boolean =
        runCatching { get(host, port, useHttps, username, password, "getPlainValue/system.adapter.admin.0.alive") }
            .onFailure { Log.w(TAG, "Verbindungstest fehlgeschlagen", it) }
            .isSuccess

    suspend fun fetchDataPoints(
        host: String, port: Int, useHttps: Boolean, username: String, password: String,
    ): Result<List<IoBrokerDataPoint>> = runCatching {
        // The two requests run one after the other. A failed request or bad JSON from either one
        // fails the whole Result. An empty body also fails here, because JSONObject rejects an
        // empty string.
        val objects = JSONObject(get(host, port, useHttps, username, password, "objects?pattern=*&type=state"))
        val states = JSONObject(get(host, port, useHttps, username, password, "states?pattern=*"))
        // Ids are sorted as plain strings, so "a.10" comes before "a.2".
        objects.keys().asSequence().sorted().map { id ->
            val name = objects.optJSONObject(id)?.optJSONObject("common")?.opt("name")
            // A name may be a plain string or translated ({"de": …, "en": …}).
            val label = when (name) {
                is String -> name
                is JSONObject -> name.optString("de").ifEmpty { name.optString("en") }
                else -> ""
            }.ifEmpty { id }
            // A missing state or a JSON null "val" gives a null value. Other values become their
            // string form, e.g. true becomes "true".
            val state = states.optJSONObject(id)
            IoBrokerDataPoint(id, label, state?.takeIf { it.has("val") && !it.isNull("val") }?.get("val")?.toString())
        }.toList()
    }

    suspend fun setState(
        host: String, port: Int, useHttps: Boolean, username: String, password: String,
        dataPointId: String, value: String,
    ): Result<Unit> = runCatching {
        get(host, port, useHttps, username, password, "set/${encode(dataPointId)}?value=${encode(value)}")
        Unit
    }

    private suspend fun get(
        host: String, port: Int, useHttps: Boolean, username: String, password: String, path: String,
    ): String = withContext(Dispatchers.IO) {
        val scheme = if (useHttps) "https" else "http"
        // The path is appended as given, so callers must encode any ids or values in it.
        val request = Request.Builder().url("$scheme://${host.trim()}:$port/$path").apply {
            if (username.isNotEmpty()) header("Authorization", Credentials.basic(username, password))
        }.build()
        httpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IllegalStateException("ioBroker antwortet mit HTTP ${response.code}")
            response.body?.string().orEmpty()
        }
    }

    /**
     * URLEncoder does form encoding, where a space becomes "+". The replace turns "Licht an" into
     * "Licht%20an". A literal "+" is already encoded as "%2B", so the replace does not touch it.
     */
    private fun encode(text: String) = URLEncoder.encode(text, "UTF-8").replace("+", "%20")
}
