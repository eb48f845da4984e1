// Stand-in for the Lethe media service in tests: an HTTP server on 127.0.0.1 (free port) with one
// account (phone number + password). POST /api/v1/pairing/requests checks the account (HTTP 401
// otherwise) and opens a pairing request that expires after ttlMillis; GET
// /api/v1/pairing/requests/{id} answers pending, denied, expired or approved with a token it issues
// once the request is approved (the test plays the Lethe device with approve/deny, or POSTs
// /api/v1/pairing/requests/{id}/approve|deny). GET /api/v1/library with "Authorization: Bearer
// {token}" lists its tracks (HTTP 401 for a token it did not issue); each track's streamUrl points
// at /stream/{id}?sig=… on this server, which serves a short sine-tone WAV it generates, with Range
// support, and HTTP 403 for a wrong signature.
package lethe

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.MessageDigest
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.PI
import kotlin.math.sin
import org.json.JSONArray
import org.json.JSONObject

/**
 * Request handling and the test's approve/deny calls share the pairings map and the tokens set;
 * decide is the one path for both approve/deny and the POST …/approve|deny route, and it accepts
 * only a pending request whose expiry has not passed, adding the issued token to tokens, which the
 * library route checks. A GET marks a pending request "expired" only when it is read after its
 * expiry; decide refuses it by time either way. Stream signatures are the first 32 hex digits of
 * SHA-256 over a per-instance random secret and the track id, so a stream URL from another
 * instance fails its check. Any exception while handling becomes HTTP 500 with the error text, and
 * close stops the server without delay.
 */
class LetheServer(
    private val phoneNumber: String = "+491701234567",
    private val password: String = "lethe-pass",
    private val ttlMillis: Long = 60_000,
) : AutoCloseable {
    private class Pairing(val expiresAt: Instant, var status: String = "pending", var token: String? = null)
    private class Track(val id: String, val title: String, val artist: String, val hz: Double, val seconds: Int)

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val pairings = ConcurrentHashMap<String, Pairing>()
    private val tokens = ConcurrentHashMap.newKeySet<String>()
    private val secret = UUID.randomUUID().toString()
    private val tracks = listOf(
        Track("t1", "Morgenlicht", "Aurora Klang", 440.0, 2),
        Track("t2", "Sanftes Erwachen", "Die Frühaufsteher", 523.25, 3),
    )

    /** The base address to give LetheMediaApi.baseUrl. */
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    /** Ids of the pairing requests received, oldest first. */
    val requestIds = java.util.concurrent.CopyOnWriteArrayList<String>()

    fun approve(requestId: String) = decide(requestId, "approved")
    fun deny(requestId: String) = decide(requestId, "denied")

    private fun decide(requestId: String, status: String): Boolean {
        val pairing = pairings[requestId] ?: return false
        if (pairing.status != "pending" || Instant.now().isAfter(pairing.expiresAt)) return false
        if (status == "approved") pairing.token = UUID.randomUUID().toString().also { tokens += it }
        pairing.status = status
        return true
    }

    init {
        server.createContext("/") { ex ->
            runCatching { handle(ex) }.onFailure { send(ex, 500, JSONObject().put("error", it.toString())) }
        }
        server.start()
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val pairingPath = Regex("/api/v1/pairing/requests/([^/]+)(?:/(approve|deny))?").matchEntire(path)
        when {
            path == "/api/v1/pairing/requests" && ex.requestMethod == "POST" -> {
                val body = JSONObject(ex.requestBody.readBytes().toString(Charsets.UTF_8))
                if (body.optString("phoneNumber") != phoneNumber || body.optString("password") != password) {
                    return send(ex, 401, JSONObject().put("error", "Telefonnummer oder Passwort falsch."))
                }
                if (body.optString("deviceFingerprint").isEmpty()) return send(ex, 400, JSONObject().put("error", "Gerätekennung fehlt."))
                val id = UUID.randomUUID().toString()
                val pairing = Pairing(Instant.now().plusMillis(ttlMillis))
                pairings[id] = pairing
                requestIds += id
                send(ex, 201, JSONObject().put("requestId", id).put("expiresAt", pairing.expiresAt.toString()))
            }
            pairingPath != null && ex.requestMethod == "POST" && pairingPath.groupValues[2].isNotEmpty() -> {
                val id = pairingPath.groupValues[1]
                val done = decide(id, if (pairingPath.groupValues[2] == "approve") "approved" else "denied")
                send(ex, if (done) 200 else 409, JSONObject().put("ok", done))
            }
            pairingPath != null && ex.requestMethod == "GET" && pairingPath.groupValues[2].isEmpty() -> {
                val pairing = pairings[pairingPath.groupValues[1]]
                    ?: return send(ex, 404, JSONObject().put("error", "Unbekannte Anfrage."))
                if (pairing.status == "pending" && Instant.now().isAfter(pairing.expiresAt)) pairing.status = "expired"
                send(ex, 200, JSONObject().put("status", pairing.status).apply { pairing.token?.let { put("token", it) } })
            }
            path == "/api/v1/library" -> {
                val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
                if (token == null || token !in tokens) return send(ex, 401, JSONObject().put("error", "Kopplung ungültig."))
                send(ex, 200, JSONObject().put("tracks", JSONArray(tracks.map { t ->
                    JSONObject().put("id", t.id).put("title", t.title).put("artist", t.artist)
                        .put("durationSeconds", t.seconds)
                        .put("streamUrl", "$baseUrl/stream/${t.id}?sig=${signature(t.id)}")
                })))
            }
            path.startsWith("/stream/") -> stream(ex, path.removePrefix("/stream/"))
            else -> send(ex, 404, JSONObject().put("error", "Nicht gefunden."))
        }
    }

    private fun stream(ex: HttpExchange, id: String) {
        val track = tracks.firstOrNull { it.id == id } ?: return send(ex, 404, JSONObject().put("error", "Unbekannter Titel."))
        if (ex.requestURI.query != "sig=${signature(id)}") return send(ex, 403, JSONObject().put("error", "Signatur ungültig."))
        val wav = wav(track.hz, track.seconds)
        val range = Regex("bytes=(\\d+)-(\\d*)").matchEntire(ex.requestHeaders.getFirst("Range").orEmpty())
        val start = range?.groupValues?.get(1)?.toInt()?.coerceAtMost(wav.size) ?: 0
        val end = range?.groupValues?.get(2)?.toIntOrNull()?.coerceAtMost(wav.size - 1) ?: (wav.size - 1)
        ex.responseHeaders.add("Content-Type", "audio/wav")
        ex.responseHeaders.add("Accept-Ranges", "bytes")
        if (range != null) ex.responseHeaders.add("Content-Range", "bytes $start-$end/${wav.size}")
        val part = wav.copyOfRange(start, end + 1)
        ex.sendResponseHeaders(if (range != null) 206 else 200, part.size.toLong())
        ex.responseBody.use { it.write(part) }
    }

    private fun signature(id: String) =
        MessageDigest.getInstance("SHA-256").digest("$secret:$id".toByteArray()).joinToString("") { "%02x".format(it) }.take(32)

    /** 16-bit mono PCM at 8 kHz: a sine tone of the given pitch. */
    private fun wav(hz: Double, seconds: Int): ByteArray {
        val rate = 8000
        val samples = rate * seconds
        val data = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN)
        repeat(samples) { data.putShort((sin(2 * PI * hz * it / rate) * 12000).toInt().toShort()) }
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVE".toByteArray())
            .put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2)
            .putShort(2).putShort(16).put("data".toByteArray()).putInt(samples * 2)
        return ByteArrayOutputStream().apply { write(header.array()); write(data.array()) }.toByteArray()
    }

    private fun send(ex: HttpExchange, status: Int, json: JSONObject) {
        val bytes = json.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    override fun close() = server.stop(0)
}
