/*
 * Stand-in for TapTap's servers: the relation messenger's requests (see TapService). It answers
 * from RelationState, the state it keeps while it runs: the players it knows (those that called it
 * signed in, their sdk user id is their union id), who follows whom (two players who follow each
 * other are friends), the chats and their messages, unread counts, aliases, mutes, the players'
 * activity, the banner setting and the uploaded files, which it serves back. Quick messages and
 * the emoji panel are the service's own fixed lists; each emoji's picture is a placeholder PNG of one solid colour. Lists are paged by an offset cursor (next_page, prev_page). A new
 * message, follow or friend is pushed to the player it concerns through the IM service
 * (BifrostRoutes).
 */
package com.taptap.service

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/** The relation state the relation and relation-lite requests share. */
object RelationState {
    class Player(val sdkUserId: String, val openId: String, var name: String)

    /** A chat message; sharing is the sharing request it was sent with (empty for text). */
    class ChatMessage(
        val id: Long,
        val sendId: String,
        val from: String,
        val to: String,
        val text: String,
        val objType: String,
        val sharing: JsonObject,
        val clientId: String,
        val time: Long,
    ) {
        val deletedFor = HashSet<String>()
    }

    class StoredFile(val mimeType: String, val bytes: ByteArray)

    val players = LinkedHashMap<String, Player>()

    /** (follower, followed) to the time of the follow, in order. */
    val follows = LinkedHashMap<Pair<String, String>, Long>()
    val messages = ArrayList<ChatMessage>()

    /** (reader, other player) to the messages the reader has not read. */
    val unread = HashMap<Pair<String, String>, Int>()

    /** Followers a player has not seen yet. */
    val newFollowers = HashMap<String, Int>()
    val aliases = HashMap<Pair<String, String>, String>()
    val mutes = HashSet<Pair<String, String>>()

    /** A player's activity label: its type (1 playing, 2 online, any other none) and text. */
    val activities = HashMap<String, Pair<Int, String>>()
    val bannerNotice = HashMap<String, Boolean>()
    val files = HashMap<String, StoredFile>()
    private var lastId = 0L

    @Synchronized
    fun addPlayer(sdkUserId: String, name: String, openId: String = sdkUserId): Player =
        players.getOrPut(sdkUserId) { Player(sdkUserId, openId, name) }.also { it.name = name }

    @Synchronized
    fun follow(follower: String, followed: String) {
        if (follows.put(follower to followed, System.currentTimeMillis()) == null) {
            newFollowers[followed] = (newFollowers[followed] ?: 0) + 1
        }
    }

    @Synchronized
    fun unfollow(follower: String, followed: String) {
        follows.remove(follower to followed)
    }

    @Synchronized
    fun isFriend(a: String, b: String) = (a to b) in follows && (b to a) in follows

    /** The chat between two players as one of them sees it, oldest first. */
    @Synchronized
    fun chat(viewer: String, other: String): List<ChatMessage> = messages.filter {
        viewer !in it.deletedFor && ((it.from == viewer && it.to == other) || (it.from == other && it.to == viewer))
    }

    /** A player's friends, the one chatted with last first. */
    @Synchronized
    fun friendsOf(player: String): List<String> {
        val friends = follows.keys.filter { it.first == player && isFriend(player, it.second) }.map { it.second }
        return friends.sortedByDescending { chat(player, it).lastOrNull()?.time ?: 0L }
    }

    /** Keeps a message, one more unread for its receiver. */
    @Synchronized
    fun send(from: String, to: String, sendId: String, text: String, objType: String, sharing: JsonObject, clientId: String): ChatMessage {
        val message = ChatMessage(++lastId, sendId, from, to, text, objType, sharing, clientId, System.currentTimeMillis() / 1000)
        messages.add(message)
        unread[to to from] = (unread[to to from] ?: 0) + 1
        return message
    }
}

object RelationRoutes : ServiceRoutes {
    private const val PAGE_SIZE = 10

    /** The IM service's commands for what happens to a player (BifrostRoutes.push). */
    private const val CMD_NEW_MESSAGE = 1_000_000
    private const val CMD_FOLLOW = 2_000_000
    private const val CMD_NEW_FRIEND = 2_000_002
    private val state = RelationState

    private val quickMessages = listOf("在吗？", "一起玩吗？", "我上线了")
    private val emoji = listOf(
        Triple("微笑", "smile", 0xFFD54F), Triple("大笑", "laugh", 0xFF8A65),
        Triple("点赞", "like", 0x64B5F6), Triple("爱心", "heart", 0xE57373),
    )

    override fun install(service: TapService) {
        service.route("GET", "/account/v1/me") { req -> signedIn(req) { me -> ServiceResponse.ok(buildJsonObject { put("user", userInfo(req, me, me)) }) } }
        service.route("GET", "/friend/v1/list") { req ->
            signedIn(req) { me -> page(req, "next_page", state.friendsOf(me)) { friendItem(req, me, it) } }
        }
        service.route("POST", "/friend/v1/multi-get") { req ->
            signedIn(req) { me ->
                val ids = body(req)["sdk_user_ids"]?.jsonArray?.map { it.jsonPrimitive.content }.orEmpty()
                val friends = ids.filter { state.isFriend(me, it) }
                ServiceResponse.ok(buildJsonObject { putJsonArray("list") { friends.forEach { add(friendItem(req, me, it)) } } })
            }
        }
        service.route("GET", "/friend/v1/activity-status") { req ->
            signedIn(req) { me -> page(req, "next_page", state.friendsOf(me)) { activityStatus(it) } }
        }
        service.route("GET", "/friend/v1/apply-list") { req ->
            signedIn(req) { me ->
                val followers = synchronized(state) { state.follows.keys.filter { it.second == me }.map { it.first }.reversed() }
                page(req, "next_page", followers) { follower ->
                    buildJsonObject {
                        put("followed_by", true)
                        put("following", synchronized(state) { (me to follower) in state.follows })
                        put("info", userInfo(req, me, follower))
                    }
                }
            }
        }
        service.route("POST", "/friend/v1/follow") { req -> changeFollow(req, follow = true) }
        service.route("POST", "/friend/v1/unfollow") { req -> changeFollow(req, follow = false) }
        service.route("POST", "/friend/v1/alias") { req ->
            onPlayer(req) { me, other, body ->
                val alias = body["alias"]?.jsonPrimitive?.content.orEmpty()
                synchronized(state) { if (alias.isEmpty()) state.aliases.remove(me to other) else state.aliases[me to other] = alias }
            }
        }
        service.route("POST", "/friend/v1/mute") { req ->
            onPlayer(req) { me, other, body ->
                val mute = body["mute"]?.jsonPrimitive?.booleanOrNull == true
                synchronized(state) { if (mute) state.mutes.add(me to other) else state.mutes.remove(me to other) }
            }
        }
        service.route("GET", "/user/v1/setting") { req ->
            signedIn(req) { me -> ServiceResponse.ok(buildJsonObject { put("banner_notice", bannerNotice(me)) }) }
        }
        service.route("POST", "/user/v1/setting") { req ->
            signedIn(req) { me ->
                val enabled = body(req)["enabled"]?.jsonPrimitive?.booleanOrNull
                    ?: return@signedIn ServiceResponse.refusal(400, "invalid_request", "bad enabled")
                synchronized(state) { state.bannerNotice[me] = enabled }
                ServiceResponse.ok(buildJsonObject {})
            }
        }
        service.route("GET", "/user/v1/profile") { req ->
            signedIn(req) { me ->
                val openId = req.query["open_id"].orEmpty()
                val unionId = req.query["union_id"].orEmpty()
                val player = synchronized(state) {
                    state.players.values.firstOrNull {
                        (openId.isNotEmpty() && it.openId == openId) || (unionId.isNotEmpty() && it.sdkUserId == unionId)
                    }
                } ?: return@signedIn ServiceResponse.refusal(404, "not_found", "user not found")
                ServiceResponse.ok(buildJsonObject {
                    putJsonObject("achievement") {}
                    put("spent_tips", "")
                    put("user", userInfo(req, me, player.sdkUserId))
                    put("friendship", followItem(req, me, player.sdkUserId))
                })
            }
        }
        service.route("GET", "/chat/v1/list") { req ->
            signedIn(req) { me ->
                val other = req.query["receiver_user_id"].orEmpty()
                val chat = state.chat(me, other)
                val end = req.query["prev_page"]?.toIntOrNull()?.coerceIn(0, chat.size) ?: chat.size
                val start = (end - PAGE_SIZE).coerceAtLeast(0)
                chatList(req, me, other, chat.subList(start, end), if (start > 0) start.toString() else "")
            }
        }
        service.route("POST", "/chat/v1/multi-get") { req ->
            signedIn(req) { me ->
                val body = body(req)
                val other = body["receiver_user_id"]?.jsonPrimitive?.content.orEmpty()
                val ids = body["message_ids"]?.jsonArray?.map { it.jsonPrimitive.content }.orEmpty()
                chatList(req, me, other, state.chat(me, other).filter { it.id.toString() in ids }, "")
            }
        }
        service.route("POST", "/chat/v1/send") { req ->
            send(req) { body -> Triple(body["content"]?.jsonPrimitive?.content.orEmpty(), "", JsonObject(emptyMap())) }
        }
        service.route("POST", "/chat/v1/send-sharing") { req ->
            send(req) { body ->
                val sharing = body["sharing_req"] as? JsonObject ?: JsonObject(emptyMap())
                val params = sharing["message_params"] as? JsonObject
                val objType = params?.get("obj_type")?.jsonPrimitive?.content.orEmpty().ifEmpty { "sharing" }
                Triple(body["content"]?.jsonPrimitive?.content.orEmpty(), objType, sharing)
            }
        }
        service.route("POST", "/chat/v1/delete") { req ->
            onPlayer(req, "receiver_user_id") { me, other, body ->
                val ids = body["ids"]?.jsonArray?.map { it.jsonPrimitive.content }.orEmpty()
                synchronized(state) { state.chat(me, other).filter { it.id.toString() in ids }.forEach { it.deletedFor.add(me) } }
            }
        }
        service.route("POST", "/chat/v1/clear-unread") { req ->
            onPlayer(req, "receiver_user_id") { me, other, _ -> synchronized(state) { state.unread.remove(me to other) } }
        }
        service.route("POST", "/chat/v1/mark-all-read") { req ->
            signedIn(req) { me ->
                synchronized(state) { state.newFollowers.remove(me) }
                ServiceResponse.ok(buildJsonObject {})
            }
        }
        service.route("GET", "/chat/v1/unread-total") { req ->
            signedIn(req) { me ->
                synchronized(state) {
                    ServiceResponse.ok(buildJsonObject {
                        put("follow_count", state.newFollowers[me] ?: 0)
                        put("message_unread_count", state.unread.filterKeys { it.first == me }.values.sum())
                    })
                }
            }
        }
        service.route("GET", "/chat/v1/quick-message-list") { req ->
            signedIn(req) { _ ->
                ServiceResponse.ok(buildJsonObject {
                    putJsonArray("list") {
                        quickMessages.forEachIndexed { i, text ->
                            add(buildJsonObject {
                                put("text", text)
                                put("contents", text)
                                putJsonObject("extra_log") { put("quick_message_type", "text"); put("quick_message_id", "${i + 1}") }
                            })
                        }
                    }
                })
            }
        }
        service.route("GET", "/chat/v1/emoji-list") { req ->
            signedIn(req) { _ ->
                ServiceResponse.ok(buildJsonObject {
                    putJsonArray("list") {
                        add(buildJsonObject {
                            put("id", 1)
                            put("style", "inline")
                            putJsonArray("items") { emoji.indices.forEach { add(emojiItem(req, it + 1)) } }
                        })
                    }
                })
            }
        }
        service.route("GET", "/chat/v1/token") { req ->
            signedIn(req) { me ->
                ServiceResponse.ok(buildJsonObject {
                    // The jwt value is only the base64url of the union id, so it has none of the
                    // dot-separated header and signature parts that a JWT has under its standard,
                    // and nothing in it can be verified.
                    put("jwt", java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(me.toByteArray()))
                    put("svc", "taptap.im")
                    put("url", "ws://${req.header("Host").orEmpty()}/im")
                })
            }
        }
        service.route("POST", "/file/v1/upload-url") { req ->
            signedIn(req) { _ ->
                val body = body(req)
                val md5 = body["md5"]?.jsonPrimitive?.content.orEmpty()
                val ext = body["ext"]?.jsonPrimitive?.content.orEmpty()
                if (!md5.matches(Regex("[0-9a-fA-F]+")) || !ext.matches(Regex("\\w*"))) {
                    return@signedIn ServiceResponse.refusal(400, "invalid_request", "bad md5 or ext")
                }
                ServiceResponse.ok(buildJsonObject { put("url", fileUrl(req, if (ext.isEmpty()) md5 else "$md5.$ext")) })
            }
        }
        service.route("GET", "/relation/emoji/*") { req ->
            val colour = emoji.firstOrNull { "${it.second}.png" == req.path.substringAfterLast('/') }?.third
                ?: return@route ServiceResponse.refusal(404, "not_found", "no such emoji")
            ServiceResponse(200, solidPng(colour), "image/png")
        }
        service.route("PUT", "/relation/files/*") { req ->
            val name = req.path.substringAfterLast('/')
            synchronized(state) {
                state.files[name] = RelationState.StoredFile(req.header("Content-Type") ?: "application/octet-stream", req.body)
            }
            ServiceResponse(200, fileUrl(req, name).toByteArray(), "text/plain")
        }
        service.route("GET", "/relation/files/*") { req ->
            val file = synchronized(state) { state.files[req.path.substringAfterLast('/')] }
                ?: return@route ServiceResponse.refusal(404, "not_found", "no such file")
            ServiceResponse(200, file.bytes, file.mimeType)
        }
    }

    /** A 32x32 PNG of one colour (0xRRGGBB). */
    private fun solidPng(colour: Int): ByteArray {
        val image = java.awt.image.BufferedImage(32, 32, java.awt.image.BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 32) for (y in 0 until 32) image.setRGB(x, y, colour)
        return java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun fileUrl(req: ServiceRequest, name: String) = "http://${req.header("Host").orEmpty()}/relation/files/$name"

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

    /** Runs change on another known player named in the body, and replies with nothing. */
    private fun onPlayer(
        req: ServiceRequest,
        key: String = "sdk_user_id",
        change: (String, String, JsonObject) -> Unit,
    ): ServiceResponse = signedIn(req) { me ->
        val body = body(req)
        val other = body[key]?.jsonPrimitive?.content.orEmpty()
        if (synchronized(state) { other !in state.players }) {
            return@signedIn ServiceResponse.refusal(404, "not_found", "user not found")
        }
        change(me, other, body)
        ServiceResponse.ok(buildJsonObject {})
    }

    private fun <T> page(req: ServiceRequest, cursor: String, all: List<T>, item: (T) -> JsonObject): ServiceResponse {
        val start = req.query[cursor]?.toIntOrNull()?.coerceIn(0, all.size) ?: 0
        val end = (start + PAGE_SIZE).coerceAtMost(all.size)
        return ServiceResponse.ok(buildJsonObject {
            putJsonArray("list") { all.subList(start, end).forEach { add(item(it)) } }
            put(cursor, if (end < all.size) end.toString() else "")
        })
    }

    private fun bannerNotice(player: String) = synchronized(state) { state.bannerNotice[player] ?: true }

    private fun avatar(req: ServiceRequest, player: String) = "http://${req.header("Host").orEmpty()}/avatar/$player.png"

    /** A player as the viewer sees them (with the viewer's alias for them). */
    private fun userInfo(req: ServiceRequest, viewer: String, player: String): JsonObject = synchronized(state) {
        buildJsonObject {
            put("sdk_user_id", player)
            put("name", state.players[player]?.name.orEmpty())
            put("alias", state.aliases[viewer to player].orEmpty())
            put("avatar", avatar(req, player))
        }
    }

    private fun friendItem(req: ServiceRequest, viewer: String, friend: String): JsonObject = synchronized(state) {
        buildJsonObject {
            put("user", userInfo(req, viewer, friend))
            put("created_time", (state.follows[viewer to friend] ?: 0L) / 1000)
            putJsonObject("message_inbox_info") {
                put("id", friend)
                put("is_mute", (viewer to friend) in state.mutes)
                put("unread_count", state.unread[viewer to friend] ?: 0)
                put("summary", state.chat(viewer, friend).lastOrNull()?.let { summary(it) }.orEmpty())
            }
            put("activity_status", activityStatus(friend).getValue("activity_status"))
        }
    }

    private fun activityStatus(player: String): JsonObject = synchronized(state) {
        val (type, text) = state.activities[player] ?: (0 to "")
        buildJsonObject {
            put("sdk_user_id", player)
            putJsonObject("activity_status") {
                put("sdk_user_id", player)
                putJsonObject("label") { put("type", type); put("text", text) }
            }
        }
    }

    private fun followItem(req: ServiceRequest, viewer: String, other: String): JsonObject = synchronized(state) {
        buildJsonObject {
            put("following", (viewer to other) in state.follows)
            put("followed_by", (other to viewer) in state.follows)
            put("sdk_user_id", other)
            put("info", friendItem(req, viewer, other))
        }
    }

    private fun changeFollow(req: ServiceRequest, follow: Boolean): ServiceResponse = signedIn(req) { me ->
        val other = body(req)["sdk_user_id"]?.jsonPrimitive?.content.orEmpty()
        if (other == me || synchronized(state) { other !in state.players }) {
            return@signedIn ServiceResponse.refusal(404, "not_found", "user not found")
        }
        if (follow) {
            state.follow(me, other)
            BifrostRoutes.push(other, CMD_FOLLOW, buildJsonObject {
                put("follower_id", me)
                put("follower_name", synchronized(state) { state.players[me]?.name.orEmpty() })
                put("follower_avatar", avatar(req, me))
                put("follow_status", if (state.isFriend(me, other)) 4 else 3)
            }.toString())
            if (state.isFriend(me, other)) {
                BifrostRoutes.push(other, CMD_NEW_FRIEND, buildJsonObject { put("friend_user_id", me) }.toString())
            }
        } else {
            state.unfollow(me, other)
        }
        ServiceResponse.ok(followItem(req, me, other))
    }

    /** Keeps a message to a friend; what tells its text, object type and sharing request. */
    private fun send(req: ServiceRequest, what: (JsonObject) -> Triple<String, String, JsonObject>): ServiceResponse =
        signedIn(req) { me ->
            val body = body(req)
            val other = body["receiver_user_id"]?.jsonPrimitive?.content.orEmpty()
            if (!state.isFriend(me, other)) {
                return@signedIn ServiceResponse.refusal(403, "not_friend", "只能给好友发消息")
            }
            val (text, objType, sharing) = what(body)
            if (objType.isEmpty() && text.isEmpty()) {
                return@signedIn ServiceResponse.refusal(400, "invalid_request", "empty message")
            }
            val sendId = body["send_id"]?.jsonPrimitive?.content.orEmpty()
            val message = state.send(me, other, sendId, text, objType, sharing, req.header("X-Client-Id").orEmpty())
            val item = messageItem(req, message)
            BifrostRoutes.push(other, CMD_NEW_MESSAGE, buildJsonObject {
                putJsonObject("thread") {
                    put("name", synchronized(state) { state.players[me]?.name.orEmpty() })
                    put("avatar", avatar(req, me))
                    put("thread_id", me)
                    put("thread_type", "user")
                }
                put("message", item)
            }.toString())
            ServiceResponse.ok(buildJsonObject {
                if (objType.isEmpty()) put("message", item) else putJsonArray("list") { add(item) }
                put("sendId", sendId)
            })
        }

    private fun chatList(req: ServiceRequest, me: String, other: String, list: List<RelationState.ChatMessage>, prevPage: String) =
        ServiceResponse.ok(buildJsonObject {
            putJsonArray("list") { list.forEach { add(messageItem(req, it)) } }
            putJsonObject("thread") {
                put("name", synchronized(state) { state.players[other]?.name.orEmpty() })
                put("avatar", avatar(req, other))
                put("is_mute", synchronized(state) { (me to other) in state.mutes })
                put("thread_id", other)
                put("thread_type", "user")
            }
            put("prev_page", prevPage)
        })

    private fun params(message: RelationState.ChatMessage) = message.sharing["message_params"] as? JsonObject

    private fun objId(message: RelationState.ChatMessage) = params(message)?.get("obj_id")?.jsonPrimitive?.content.orEmpty()

    private fun summary(message: RelationState.ChatMessage): String = when (message.objType) {
        "" -> message.text
        "image" -> "[图片]"
        "emoji" -> "[表情]"
        "game_invite" -> "[邀请上线]"
        "team_invite" -> "[邀请加入]"
        else -> "[分享]" + message.sharing["title"]?.jsonPrimitive?.content.orEmpty()
    }

    private fun emojiItem(req: ServiceRequest, id: Int) = buildJsonObject {
        val (name, identifier) = emoji[id - 1]
        put("id", id)
        put("name", name)
        put("identifier", "[$identifier]")
        put("style", "inline")
        putJsonObject("image") { put("url", "http://${req.header("Host").orEmpty()}/relation/emoji/$identifier.png") }
    }

    private fun messageItem(req: ServiceRequest, message: RelationState.ChatMessage): JsonObject = buildJsonObject {
        put("message_id", message.id.toString())
        put("send_message_id", message.sendId)
        put("id", message.id)
        put("summary", summary(message))
        put("type", if (message.objType.isEmpty()) "user" else "object")
        put("obj_type", message.objType)
        put("time", message.time)
        putJsonObject("sender") {
            put("id", message.from)
            put("name", synchronized(state) { state.players[message.from]?.name.orEmpty() })
            put("avatar", avatar(req, message.from))
        }
        putJsonObject("contents") { put("text", message.text) }
        putObject(req, message)
    }

    /** The object a sharing message carries, by its type. */
    private fun JsonObjectBuilder.putObject(req: ServiceRequest, message: RelationState.ChatMessage) {
        val sharing = message.sharing
        when (message.objType) {
            "" -> Unit
            "image" -> putJsonObject("sharing") {
                put("image", runCatching { Json.parseToJsonElement(objId(message)).jsonObject }.getOrDefault(JsonObject(emptyMap())))
            }
            "emoji" -> objId(message).toIntOrNull()?.takeIf { it in 1..emoji.size }?.let { put("emoji", emojiItem(req, it)) }
            "game_invite", "team_invite" -> putJsonObject(message.objType) {
                put("client_id", message.clientId)
                put("app_id", objId(message).toLongOrNull() ?: 0L)
                put("title", sharing["title"]?.jsonPrimitive?.content.orEmpty())
                put("description", sharing["description"]?.jsonPrimitive?.content.orEmpty())
            }
            else -> putJsonObject("sharing") {
                for (key in listOf("url", "title", "description")) put(key, sharing[key]?.jsonPrimitive?.content.orEmpty())
                putJsonObject("image") { put("url", sharing["image"]?.jsonPrimitive?.content.orEmpty()) }
            }
        }
    }
}
