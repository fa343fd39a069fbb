/*
 * Stand-in for TapTap's servers: a small HTTP service on this machine (loopback, a free port), which
 * answers the requests the SDK's modules send from the state it keeps while it runs. The SDK options'
 * base URL points at it (start() returns that URL). Each module's requests are in its own XRoutes file.
 * Replies are TapTap's envelope, {"success": true, "data": ...} or, for a refusal,
 * {"success": false, "data": {"code", "error", "msg"}} (ServiceResponse.ok / refusal). A request names
 * its game by the X-Client-Id header (the service knows the client ids that start was given) and its
 * player by the MAC Authorization that sign-in gives (ServiceRequest.user).
 */
package com.taptap.service

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class ServiceRequest(
    val method: String,
    val path: String,
    val query: Map<String, String>,
    val headers: Map<String, String>,
    val body: ByteArray,
) {
    val text: String get() = String(body, Charsets.UTF_8)

    /** The form fields of an application/x-www-form-urlencoded body. */
    val form: Map<String, String> get() = parseQuery(text)

    fun header(name: String): String? = headers.entries.firstOrNull { it.key.equals(name, true) }?.value

    /** The game's client id, when the service knows it. */
    val clientId: String? get() = header("X-Client-Id")?.takeIf { TapService.knowsClient(it) }

    /** The signed-in player, from the key id of the MAC Authorization (see TapTapLogin), or null. */
    val user: ServiceUser? get() {
        val kid = header("Authorization")?.let { MAC_ID.find(it) }?.groupValues?.get(1) ?: return null
        val parts = try {
            String(Base64.getUrlDecoder().decode(kid), Charsets.UTF_8).split(':', limit = 3)
        } catch (e: IllegalArgumentException) {
            return null
        }
        return if (parts.size == 3) ServiceUser(parts[0], parts[1], parts[2]) else null
    }

    private companion object {
        val MAC_ID = Regex("^MAC id=\"([^\"]+)\"")
    }
}

/** A signed-in player: the open id (per game), the union id and the name entered at sign-in. */
class ServiceUser(val openId: String, val unionId: String, val name: String)

class ServiceResponse(val status: Int, val body: ByteArray, val contentType: String = "application/json") {
    constructor(status: Int, text: String) : this(status, text.toByteArray(Charsets.UTF_8))

    companion object {
        /** A reply: {"success": true, "data": data}. */
        fun ok(data: JsonElement = JsonNull): ServiceResponse =
            ServiceResponse(200, buildJsonObject { put("success", true); put("data", data) }.toString())

        /** A refusal with HTTP status: {"success": false, "data": {"code", "error", "msg"}}. */
        fun refusal(status: Int, error: String, msg: String, code: Int = status): ServiceResponse =
            ServiceResponse(status, buildJsonObject {
                put("success", false)
                put("data", buildJsonObject { put("code", code); put("error", error); put("msg", msg) })
            }.toString())
    }
}

/** A set of routes, one a module. */
interface ServiceRoutes {
    fun install(service: TapService)
}

object TapService {
    private var server: HttpServer? = null
    private val routes = LinkedHashMap<String, (ServiceRequest) -> ServiceResponse>()
    private val routeSets: List<ServiceRoutes> = listOf(
        RepRoutes, CloudSaveRoutes, AchievementRoutes, MomentRoutes, LeaderboardRoutes,
        RelationRoutes, RelationLiteRoutes, ProfileRoutes, BifrostRoutes,
    )

    private val clients = HashSet<String>()

    /** Starts the service once, and returns its base URL, ending in "/". It knows the client ids given. */
    @JvmStatic
    @Synchronized
    fun start(vararg clientIds: String): String {
        clients.addAll(clientIds)
        val running = server ?: HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).also {
            routeSets.forEach { set -> set.install(this) }
            it.createContext("/") { exchange -> handle(exchange) }
            it.start()
            server = it
        }
        return "http://127.0.0.1:${running.address.port}/"
    }

    @JvmStatic
    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
        routes.clear()
        clients.clear()
    }

    @Synchronized
    fun knowsClient(clientId: String): Boolean = clientId in clients

    /** Routes METHOD and PATH (a path ending in "*" takes every path that starts with the rest). */
    fun route(method: String, path: String, handler: (ServiceRequest) -> ServiceResponse) {
        routes["$method $path"] = handler
    }

    private fun find(method: String, path: String): ((ServiceRequest) -> ServiceResponse)? =
        routes["$method $path"] ?: routes.entries
            .filter { it.key.endsWith("*") && "$method $path".startsWith(it.key.dropLast(1)) }
            .maxByOrNull { it.key.length }?.value

    private fun handle(exchange: HttpExchange) {
        val uri = exchange.requestURI
        val request = ServiceRequest(
            exchange.requestMethod,
            uri.path,
            parseQuery(uri.rawQuery ?: ""),
            exchange.requestHeaders.mapValues { it.value.firstOrNull() ?: "" },
            exchange.requestBody.readBytes(),
        )
        val response = try {
            find(request.method, request.path)?.invoke(request)
                ?: ServiceResponse.refusal(404, "not_found", "not found")
        } catch (e: Exception) {
            ServiceResponse.refusal(500, "server_error", e.message ?: e.toString())
        }
        exchange.responseHeaders.add("Content-Type", response.contentType)
        exchange.sendResponseHeaders(response.status, if (response.body.isEmpty()) -1 else response.body.size.toLong())
        exchange.responseBody.use { it.write(response.body) }
    }
}

internal fun parseQuery(raw: String): Map<String, String> =
    raw.split('&').filter { it.isNotEmpty() }.associate {
        val i = it.indexOf('=')
        if (i < 0) URLDecoder.decode(it, "UTF-8") to ""
        else URLDecoder.decode(it.substring(0, i), "UTF-8") to URLDecoder.decode(it.substring(i + 1), "UTF-8")
    }
