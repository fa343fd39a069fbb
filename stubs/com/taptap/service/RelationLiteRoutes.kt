/*
 * Stand-in for TapTap's servers: the relation lite module's requests (see TapService). It answers
 * from RelationState, the players, follows and messages the relation messenger's requests keep too
 * (two players who follow each other are friends): the invite screen's friends list (next_page is
 * the full URL of the next page), the lite friends, fans and following lists (paged by an offset
 * continuation_token), invites sent as sharing messages to a friend, and the relationships a game
 * syncs, which it keeps here (syncs). The profile card's requests are ProfileRoutes'.
 */
package com.taptap.service

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * Follows, friends, messages and synced relationships come only from RelationState and the syncs
 * list in this process, whereas TapTap's relation service keeps them on its servers, so a fresh
 * process here starts with no friends, fans or synced relationships.
 */
object RelationLiteRoutes : ServiceRoutes {
    private const val PAGE_SIZE = 10
    private val state = RelationState

    /** A relationship a game synced: who, with whom, the game's relation type and the nicknames. */
    class SyncedRelation(
        val from: String,
        val to: String,
        val action: Int,
        val nickname: String,
        val participantNickname: String,
        val createdTimeMs: Long,
    )

    val syncs = ArrayList<SyncedRelation>()

    override fun install(service: TapService) {
        service.route("GET", "/friend/v1/list-by-me") { req ->
            signedIn(req) { me ->
                val friends = state.friendsOf(me)
                val start = req.query["from"]?.toIntOrNull()?.coerceIn(0, friends.size) ?: 0
                val end = (start + PAGE_SIZE).coerceAtMost(friends.size)
                ServiceResponse.ok(buildJsonObject {
                    putJsonArray("list") {
                        friends.subList(start, end).forEach { friend ->
                            add(buildJsonObject {
                                putJsonObject("user") {
                                    put("sdk_user_id", friend)
                                    put("name", name(friend))
                                    put("alias", synchronized(state) { state.aliases[me to friend].orEmpty() })
                                    put("avatar", avatar(req, friend))
                                }
                                putJsonObject("activity_status") { put("sdk_user_id", friend) }
                            })
                        }
                    }
                    put("next_page", if (end < friends.size) "http://${req.header("Host").orEmpty()}${req.path}?from=$end" else "")
                })
            }
        }
        service.route("GET", "/friend-lite/v1/list-by-me") { req ->
            signedIn(req) { me -> liteList(req, me, state.friendsOf(me)) { (me to it) } }
        }
        service.route("GET", "/friend-lite/v1/fans-by-me") { req ->
            signedIn(req) { me ->
                val fans = synchronized(state) { state.follows.keys.filter { it.second == me }.map { it.first }.reversed() }
                liteList(req, me, fans) { (it to me) }
            }
        }
        service.route("GET", "/friend-lite/v1/following-by-me") { req ->
            signedIn(req) { me ->
                val following = synchronized(state) { state.follows.keys.filter { it.first == me }.map { it.second }.reversed() }
                liteList(req, me, following) { (me to it) }
            }
        }
        service.route("POST", "/friend-lite/v1/sync") { req ->
            signedIn(req) { me ->
                val body = body(req)
                fun text(key: String) = body[key]?.jsonPrimitive?.content.orEmpty()
                val action = body["action"]?.jsonPrimitive?.intOrNull
                    ?: return@signedIn ServiceResponse.refusal(400, "invalid_request", "bad action")
                val openId = text("participant_open_id")
                val unionId = text("participant_union_id")
                val other = synchronized(state) {
                    state.players.values.firstOrNull {
                        (openId.isNotEmpty() && it.openId == openId) || (unionId.isNotEmpty() && it.sdkUserId == unionId)
                    }
                }?.sdkUserId
                if (other == null || other == me) {
                    return@signedIn ServiceResponse.refusal(404, "not_found", "user not found")
                }
                val time = body["created_time_ms"]?.jsonPrimitive?.longOrNull ?: System.currentTimeMillis()
                synchronized(syncs) { syncs.add(SyncedRelation(me, other, action, text("nickname"), text("participant_nickname"), time)) }
                ServiceResponse.ok(buildJsonObject {})
            }
        }
        service.route("POST", "/message/v1/share") { req ->
            signedIn(req) { me ->
                val body = body(req)
                val other = body["thread_id"]?.jsonPrimitive?.content.orEmpty()
                if (body["thread_type"]?.jsonPrimitive?.content != "user" || !state.isFriend(me, other)) {
                    return@signedIn ServiceResponse.refusal(403, "not_friend", "只能给好友发消息")
                }
                val sharing = runCatching {
                    Json.parseToJsonElement(body["sharing"]?.jsonPrimitive?.content.orEmpty()).jsonObject
                }.getOrNull() ?: return@signedIn ServiceResponse.refusal(400, "invalid_request", "bad sharing")
                val objType = (sharing["message_params"] as? JsonObject)?.get("obj_type")?.jsonPrimitive?.content
                    .orEmpty().ifEmpty { "sharing" }
                val sendId = body["send_id"]?.jsonPrimitive?.content.orEmpty()
                val text = body["contents"]?.jsonPrimitive?.content.orEmpty()
                val message = state.send(me, other, sendId, text, objType, sharing, req.header("X-Client-Id").orEmpty())
                ServiceResponse.ok(buildJsonObject {
                    putJsonArray("list") {
                        add(buildJsonObject {
                            put("message_id", message.id.toString())
                            put("send_message_id", message.sendId)
                            put("id", message.id)
                            put("type", "object")
                            put("obj_type", message.objType)
                            put("time", message.time)
                            putJsonObject("user") {
                                put("sdk_user_id", me)
                                put("name", name(me))
                                put("avatar", avatar(req, me))
                            }
                        })
                    }
                    put("sendId", sendId)
                })
            }
        }
    }

    /** Runs block for the signed-in player, who the service now knows. */
    private fun signedIn(req: ServiceRequest, block: (String) -> ServiceResponse): ServiceResponse {
        val user = req.user ?: return ServiceResponse.refusal(401, "access_denied", "not signed in")
        synchronized(state) {
            if (user.unionId !in state.players) state.addPlayer(user.unionId, user.name, user.openId)
        }
        return block(user.unionId)
    }

    private fun body(req: ServiceRequest): JsonObject =
        runCatching { Json.parseToJsonElement(req.text).jsonObject }.getOrDefault(JsonObject(emptyMap()))

    private fun name(player: String) = synchronized(state) { state.players[player]?.name.orEmpty() }

    private fun avatar(req: ServiceRequest, player: String) = "http://${req.header("Host").orEmpty()}/avatar/$player.png"

    /** One page of players as the viewer sees them; followKey names the follow whose time is created_at. */
    private fun liteList(
        req: ServiceRequest,
        me: String,
        players: List<String>,
        followKey: (String) -> Pair<String, String>,
    ): ServiceResponse = synchronized(state) {
        val start = req.query["continuation_token"]?.toIntOrNull()?.coerceIn(0, players.size) ?: 0
        val end = (start + PAGE_SIZE).coerceAtMost(players.size)
        ServiceResponse.ok(buildJsonObject {
            putJsonArray("list") {
                players.subList(start, end).forEach { other ->
                    add(buildJsonObject {
                        putJsonObject("follow_status") {
                            put("following", (me to other) in state.follows)
                            put("followed_by", (other to me) in state.follows)
                        }
                        put("created_at", (state.follows[followKey(other)] ?: 0L) / 1000)
                        putJsonObject("user") {
                            put("name", name(other))
                            put("alias", state.aliases[me to other].orEmpty())
                            put("avatar", avatar(req, other))
                            put("open_id", state.players[other]?.openId.orEmpty())
                        }
                    })
                }
            }
            put("next_continuation_token", if (end < players.size) end.toString() else "")
            put("is_truncated", end < players.size)
        })
    }
}
