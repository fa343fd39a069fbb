/*
 * Stand-in for TapTap's servers: the moment module's requests (see TapService). It keeps each
 * player's unread moment notifications (added with notify), and names the page of a scene of a
 * game it knows, under its own address.
 */
package com.taptap.service

import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.net.URLEncoder

object MomentRoutes : ServiceRoutes {
    /** Unread notifications by player open id. */
    private val unread = HashMap<String, Int>()

    /** A new moment notification for the player with this open id. */
    @Synchronized
    fun notify(openId: String) {
        unread[openId] = (unread[openId] ?: 0) + 1
    }

    override fun install(service: TapService) {
        service.route("GET", "/moment/v1/notification") { req ->
            val user = req.user ?: return@route ServiceResponse.refusal(401, "not_login", "notifications need a signed-in player")
            val count = synchronized(this) { unread[user.openId] ?: 0 }
            ServiceResponse.ok(buildJsonObject { put("unread_count", count) })
        }
        service.route("GET", "/moment/v1/scene") { req ->
            val clientId = req.clientId ?: return@route ServiceResponse.refusal(401, "invalid_client", "unknown client id")
            val sceneId = req.query["scene_id"].orEmpty()
            if (sceneId.isEmpty()) return@route ServiceResponse.refusal(400, "invalid_request", "scene_id is missing")
            val page = "http://${req.header("Host")}/moment/scene/${URLEncoder.encode(sceneId, "UTF-8")}?client_id=$clientId"
            ServiceResponse.ok(buildJsonObject { put("url", page) })
        }
    }
}
