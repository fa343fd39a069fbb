/*
 * Stand-in for TapTap's servers: the profile card's requests (see TapService). It answers from the
 * players and follows of RelationState (the state the relation requests keep): a player's card by
 * open id or union id, with the friendship seen from the signed-in player, and follow or unfollow
 * by sdk user id. Play time, achievements and leaderboard rank are not kept here: the card shows
 * them empty.
 */
package com.taptap.service

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

object ProfileRoutes : ServiceRoutes {
    private val state = RelationState

    override fun install(service: TapService) {
        service.route("GET", "/account/v1/profile") { req ->
            val viewer = signedIn(req) ?: return@route notSignedIn()
            val openId = req.query["open_id"].orEmpty()
            val unionId = req.query["union_id"].orEmpty()
            val player = synchronized(state) {
                state.players.values.firstOrNull {
                    (openId.isNotEmpty() && it.openId == openId) || (unionId.isNotEmpty() && it.sdkUserId == unionId)
                }
            } ?: return@route ServiceResponse.refusal(404, "not_found", "user not found")
            ServiceResponse.ok(buildJsonObject {
                putJsonObject("user") {
                    put("name", player.name)
                    put("avatar", "http://${req.header("Host").orEmpty()}/avatar/${player.sdkUserId}.png")
                    put("sdk_user_id", player.sdkUserId)
                    put("is_deleted", false)
                    put("is_deactivated", false)
                }
                put("spent_tips", "")
                putJsonObject("achievement") {}
                putJsonObject("friendship") { putFriendship(viewer, player.sdkUserId) }
            })
        }
        service.route("POST", "/friendship/v1/create") { req -> changeFollow(req, follow = true) }
        service.route("POST", "/friendship/v1/delete") { req -> changeFollow(req, follow = false) }
    }

    private fun changeFollow(req: ServiceRequest, follow: Boolean): ServiceResponse {
        val viewer = signedIn(req) ?: return notSignedIn()
        val target = runCatching {
            (Json.parseToJsonElement(req.text) as JsonObject)["sdk_user_id"]?.jsonPrimitive?.content
        }.getOrNull().orEmpty()
        if (target == viewer || synchronized(state) { target !in state.players }) {
            return ServiceResponse.refusal(400, "invalid_request", "unknown sdk_user_id")
        }
        if (follow) state.follow(viewer, target) else state.unfollow(viewer, target)
        return ServiceResponse.ok(buildJsonObject {
            putFriendship(viewer, target)
            put("sdk_user_id", target)
        })
    }

    private fun JsonObjectBuilder.putFriendship(viewer: String, other: String) {
        synchronized(state) {
            put("following", (viewer to other) in state.follows)
            put("followed_by", (other to viewer) in state.follows)
        }
    }

    /** The sdk user id of the request's signed-in player, who the service now knows. */
    private fun signedIn(req: ServiceRequest): String? =
        req.user?.also { state.addPlayer(it.unionId, it.name, it.openId) }?.unionId

    private fun notSignedIn() = ServiceResponse.refusal(401, "access_denied", "not signed in")
}
