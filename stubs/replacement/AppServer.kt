// Stand-in for PelneNex's own server, which is not part of this repository: a small in-memory
// HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver) for the tests and the start. It serves the
// endpoints that the app calls, with the request and reply shapes of the app's DTOs, and does the
// work they stand for. Each group of endpoints lives in its own file as an extension installed below.
package replacement

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

class AppServer : AutoCloseable {
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val routes = mutableListOf<Route>()

    /** Bearer tokens the sign-in page has issued, with the account e-mail each belongs to. */
    val tokens = mutableMapOf<String, String>()

    /** Every request served, as "METHOD /path", for tests that check what reached the server. */
    val log = mutableListOf<String>()

    val baseUrl: String
        get() = "http://127.0.0.1:${server.address.port}"

    init {
        // One install call per group of endpoints.
        server.createContext("/") { exchange -> dispatch(exchange) }
        server.executor = java.util.concurrent.Executors.newCachedThreadPool()
        installModelRoutes()
        installAuthRoutes()
        installBookRoutes()
        installDriveRoutes()
        installFeedbackRoutes()
        installSetupRoutes()
        installBillingRoutes()
        installVaultRoutes()
        installGenerateRoutes()
        server.start()
    }

    /** Adds a route; `{name}` in [pattern] matches one path segment and is handed in [Call.params]. */
    fun route(method: String, pattern: String, handler: (Call) -> Reply) {
        routes += Route(method, pattern.trim('/').split('/'), handler)
    }

    /** Points the app at this server (see data.Hosts). */
    fun use(): AppServer = apply { System.setProperty("pelnenex.server", baseUrl) }

    override fun close() {
        System.clearProperty("pelnenex.server")
        server.stop(0)
    }

    private fun dispatch(exchange: HttpExchange) {
        val method = exchange.requestMethod
        val path = exchange.requestURI.rawPath
        synchronized(log) { log += "$method $path" }
        val segments = path.trim('/').split('/')
        val reply = try {
            val match = routes.firstNotNullOfOrNull { route -> route.match(method, segments)?.let { route to it } }
            if (match == null) {
                Reply(404, """{"error":"Not found"}""")
            } else {
                val body = exchange.requestBody.readBytes().decodeToString()
                val call = Call(this, method, path, match.second, query(exchange.requestURI.rawQuery), exchange.requestHeaders.toMap(), body)
                synchronized(this) { match.first.handler(call) }
            }
        } catch (e: Exception) {
            Reply.json(kotlinx.serialization.json.buildJsonObject { put("error", kotlinx.serialization.json.JsonPrimitive(e.toString())) }, 500)
        }
        reply.headers.forEach { (k, v) -> exchange.responseHeaders.add(k, v) }
        if (!reply.headers.containsKey("Content-Type")) exchange.responseHeaders.add("Content-Type", reply.contentType)
        val bytes = reply.bytes
        exchange.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { reply.writeTo(it) }
        exchange.close()
    }

    private fun query(raw: String?): Map<String, String> =
        raw?.split('&')?.filter { it.isNotEmpty() }?.associate {
            val (k, v) = (it.split('=', limit = 2) + "").take(2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        } ?: emptyMap()

    private class Route(val method: String, val parts: List<String>, val handler: (Call) -> Reply) {
        fun match(m: String, segments: List<String>): Map<String, String>? {
            if (m != method || segments.size != parts.size) return null
            val params = mutableMapOf<String, String>()
            for ((p, s) in parts.zip(segments)) {
                if (p.startsWith("{") && p.endsWith("}")) params[p.substring(1, p.length - 1)] = URLDecoder.decode(s, "UTF-8")
                else if (p != s) return null
            }
            return params
        }
    }
}

/** One request as a route sees it. */
class Call(
    val server: AppServer,
    val method: String,
    val path: String,
    val params: Map<String, String>,
    val query: Map<String, String>,
    val headers: Map<String, List<String>>,
    val body: String,
) {
    fun header(name: String): String? =
        headers.entries.firstOrNull { it.key.equals(name, ignoreCase = true) }?.value?.firstOrNull()

    /** The account e-mail of the bearer token, or null when the request carries no known token. */
    val account: String?
        get() = header("Authorization")?.removePrefix("Bearer ")?.let { server.tokens[it] }

    fun json(): JsonElement = Json.parseToJsonElement(body)
}

class Reply(
    val status: Int,
    val bytes: ByteArray,
    val contentType: String = "application/json",
    val headers: Map<String, String> = emptyMap(),
) {
    constructor(status: Int, text: String, contentType: String = "application/json", headers: Map<String, String> = emptyMap()) :
        this(status, text.encodeToByteArray(), contentType, headers)

    /** A large body (a model file) goes out in 16 KB slices this many ms apart, as over a real link; 0 sends it at once. */
    var pauseMs = 0L

    fun writeTo(out: java.io.OutputStream) {
        if (pauseMs == 0L) return out.write(bytes)
        try {
            for (at in bytes.indices step 16_384) {
                out.write(bytes, at, minOf(16_384, bytes.size - at))
                out.flush()
                Thread.sleep(pauseMs)
            }
        } catch (_: java.io.IOException) {
            // The client went away (a cancelled download).
        }
    }

    companion object {
        fun json(element: JsonElement, status: Int = 200) = Reply(status, element.toString())
        val unauthorized get() = Reply(401, """{"error":"Not signed in"}""")
        val noContent get() = Reply(204, ByteArray(0))
    }
}

/** Runs [block] only for a signed-in request; anything else gets 401. */
fun Call.signedIn(block: (account: String) -> Reply): Reply = account?.let(block) ?: Reply.unauthorized
