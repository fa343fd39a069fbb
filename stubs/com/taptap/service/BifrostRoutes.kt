/*
 * Stand-in for TapTap's servers: the realtime IM service (bifrost) that the token of
 * GET /chat/v1/token (RelationRoutes) points at, /im on this service. It speaks plain HTTP with the
 * native library's stand-in (com.taptap.bifrost.BifrostNativeLibrary): a POST with the token
 * subscribes (error_code 0, or 12 for a token of no known player), and a GET with the token takes
 * the messages waiting for that player. push queues a message (business command and JSON payload)
 * for a player, as the IM service does when something happens to them.
 */
package com.taptap.service

import java.util.Base64
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

object BifrostRoutes : ServiceRoutes {
    private const val ERROR_INVALID_TOKEN = 12

    private val pending = HashMap<String, MutableList<Pair<Int, String>>>()

    override fun install(service: TapService) {
        service.route("POST", "/im") { req ->
            val token = runCatching {
                (Json.parseToJsonElement(req.text) as JsonObject)["jwt"]?.jsonPrimitive?.content
            }.getOrNull()
            val code = if (playerOf(token) != null) 0 else ERROR_INVALID_TOKEN
            ServiceResponse(200, buildJsonObject { put("error_code", code) }.toString())
        }
        service.route("GET", "/im") { req ->
            val messages = playerOf(req.query["jwt"])?.let { synchronized(this) { pending.remove(it) } }.orEmpty()
            ServiceResponse(200, buildJsonArray {
                messages.forEach { (cmd, data) -> addJsonObject { put("cmd", cmd); put("data", data) } }
            }.toString())
        }
    }

    /** The known player (sdk user id) a token names. */
    private fun playerOf(token: String?): String? {
        val player = runCatching { String(Base64.getUrlDecoder().decode(token), Charsets.UTF_8) }.getOrNull()
        return player?.takeIf { synchronized(RelationState) { it in RelationState.players } }
    }

    /** Queues a message for the player with this sdk user id (union id). */
    @Synchronized
    fun push(sdkUserId: String, cmd: Int, data: String) {
        pending.getOrPut(sdkUserId) { mutableListOf() } += cmd to data
    }
}
