/*
 * Stand-in for TapTap's servers: a small HTTP service on this machine (loopback, a free port), which
 * answers the requests the SDK's modules send from the state it keeps while it runs. The SDK options'
 * base URL points at it (start() returns that URL). Each module's requests are in its own XRoutes file.
 */
package com.taptap.service

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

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
}

class ServiceResponse(val status: Int, val body: ByteArray, val contentType: String = "application/json") {
    constructor(status: Int, text: String) : this(status, text.toByteArray(Charsets.UTF_8))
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

    /** Starts the service once, and returns its base URL, ending in "/". */
    @JvmStatic
    @Synchronized
    fun start(): String {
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
    }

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
                ?: ServiceResponse(404, """{"success":false,"data":{"code":404,"msg":"not found","error":"not_found"}}""")
        } catch (e: Exception) {
            ServiceResponse(500, """{"success":false,"data":{"code":500,"msg":"${e.message}","error":"server_error"}}""")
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
