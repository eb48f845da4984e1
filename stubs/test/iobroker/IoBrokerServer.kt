// Stand-in for an ioBroker server with the simple-api adapter in tests: an HTTP server on 127.0.0.1
// (free port) that holds a few state data points (id, name, value) and answers the calls
// IoBrokerClient makes: GET /getPlainValue/{id}, /objects?pattern=…&type=state, /states?pattern=…
// and /set/{id}?value=…, computed from the current values, so a set is seen in a later read.
// Patterns are globs with '*'. Every request must carry Basic auth with the configured user and
// password (HTTP 401 otherwise); unknown ids get HTTP 404.
package iobroker

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

class IoBrokerServer(private val user: String = "admin", private val password: String = "geheim") : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val names = linkedMapOf(
        "system.adapter.admin.0.alive" to "admin.0 alive",
        "hue.0.schlafzimmer.on" to "Schlafzimmer Licht",
        "hue.0.schlafzimmer.bri" to "Schlafzimmer Helligkeit",
        "zigbee.0.flur_lampe.state" to "Flurlampe",
    )
    private val values = ConcurrentHashMap<String, Any>(
        mapOf("system.adapter.admin.0.alive" to true, "hue.0.schlafzimmer.on" to false,
            "hue.0.schlafzimmer.bri" to 0, "zigbee.0.flur_lampe.state" to false),
    )

    val port: Int get() = server.address.port

    /** The current value of a data point, as the server holds it. */
    fun value(id: String): Any? = values[id]

    init {
        server.createContext("/") { ex ->
            val (status, body) = if (!authorised(ex)) 401 to "error: authentication failed" else answer(ex)
            val bytes = body.toByteArray()
            ex.responseHeaders.add("Content-Type", if (body.startsWith("{")) "application/json; charset=utf-8" else "text/plain; charset=utf-8")
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    private fun authorised(ex: HttpExchange): Boolean {
        val header = ex.requestHeaders.getFirst("Authorization") ?: return false
        // Only Basic auth is accepted here. simple-api also accepts user and pass as query
        // parameters.
        return header == "Basic " + Base64.getEncoder().encodeToString("$user:$password".toByteArray())
    }

    private fun answer(ex: HttpExchange): Pair<Int, String> {
        val path = URLDecoder.decode(ex.requestURI.rawPath, "UTF-8")
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val parts = it.split('=', limit = 2)
            URLDecoder.decode(parts[0], "UTF-8") to URLDecoder.decode(parts.getOrElse(1) { "" }, "UTF-8")
        }
        val matching = { names.keys.filter { glob(query["pattern"] ?: "*").matches(it) } }
        return when {
            path.startsWith("/getPlainValue/") -> values[path.removePrefix("/getPlainValue/")]?.let { 200 to it.toString() } ?: notFound()
            path.startsWith("/set/") -> {
                val id = path.removePrefix("/set/")
                val raw = query["value"]
                if (id !in names || raw == null) notFound() else {
                    values[id] = raw.toBooleanStrictOrNull() ?: raw.toIntOrNull() ?: raw.toDoubleOrNull() ?: raw
                    200 to JSONObject().put("id", id).put("value", values[id]).toString()
                }
            }
            path == "/objects" -> 200 to JSONObject(matching().associateWith { id ->
                JSONObject().put("_id", id).put("type", "state").put("common", JSONObject().put("name", names[id]))
            }).toString()
            path == "/states" -> 200 to JSONObject(matching().associateWith { id ->
                JSONObject().put("val", values[id]).put("ack", true).put("ts", System.currentTimeMillis())
            }).toString()
            else -> notFound()
        }
    }

    private fun notFound() = 404 to "error: datapoint not found"

    private fun glob(pattern: String) = Regex(pattern.split('*').joinToString(".*") { Regex.escape(it) })

    override fun close() = server.stop(0)
}
