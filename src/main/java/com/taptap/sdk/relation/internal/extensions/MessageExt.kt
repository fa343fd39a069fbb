/*
 * Extension helpers for chat messages that derive display text, build an outgoing image message
 * and report analytics. The display text covers summaries, names, relative timestamps, moment
 * covers and video durations. getTrackMessageType and getTrackExtraMap both branch on type and
 * then objType in the same order. The three track methods combine them, so a new object type needs
 * an entry in both to get its own element id and extra ids. The last two functions turn realtime
 * chat and follow pushes into NotificationMessage.
 */
package com.taptap.sdk.relation.internal.extensions

import android.content.Context
import com.luck.picture.lib.entity.LocalMedia
import com.taptap.sdk.common.model.Image
import com.taptap.sdk.kit.internal.extensions.toPx
import com.taptap.sdk.kit.internal.http.TapTime
import com.taptap.sdk.relation.internal.RelationTracker
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.model.FollowStatus
import com.taptap.sdk.relation.internal.model.FriendsListItem
import com.taptap.sdk.relation.internal.model.ImageSendParams
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.model.MessageMoment
import com.taptap.sdk.relation.internal.model.MessageSendParams
import com.taptap.sdk.relation.internal.model.MessageSharing
import com.taptap.sdk.relation.internal.model.MessageSharingReq
import com.taptap.sdk.relation.internal.model.NotificationMessage
import com.taptap.sdk.relation.internal.model.RealtimeChatMessage
import com.taptap.sdk.relation.internal.model.RealtimeFollowMessage
import com.taptap.sdk.relation.internal.model.Timeline
import com.taptap.sdk.relation.internal.utils.MD5Utils
import com.taptap.sdk.relation.internal.utils.MediaLocalUtils
import java.io.File
import java.util.Calendar
import java.util.UUID

/**
 * Maximum message widths, converted from 208 and 256 dp into pixels; the landscape cap is the
 * narrower one.
 */
val MAX_MESSAGE_WIDTH_LANDSCAPE: Int = 208f.toPx()
val MAX_MESSAGE_WIDTH_PORTRAIT: Int = 256f.toPx()

/**
 * Invites return the app id carried by the invite. Every other type falls back to the current SDK
 * app id.
 */
fun MessageItem.getInviteGameId(): String {
    return when (this.objType) {
        "game_invite" -> this.gameInvite.appId.toString()
        "team_invite" -> this.teamInvite.appId.toString()
        else -> TapRelationInternal.tapAppId
    }
}

/**
 * An invite whose clientId isCurrentGame rejects gets a fixed prompt to view it in TapTap instead
 * of its summary. All other messages keep their own summary.
 */
fun MessageItem.getSummary(): String {
    return when (this.objType) {
        "game_invite" -> if (isCurrentGame(this.gameInvite.clientId)) {
            this.summary
        } else {
            "[邀请上线]前往TapTap查看"
        }

        "team_invite" -> if (isCurrentGame(this.teamInvite.clientId)) {
            this.summary
        } else {
            "[邀请加入]前往TapTap查看"
        }

        else -> this.summary
    }
}


/**
 * A non-empty alias takes priority; an empty alias falls back to the user's name.
 */
fun FriendsListItem.getName(): String {
    val alian = this.user.alias
    if (alian.isEmpty()) {
        return this.user.name
    } else {
        return alian
    }
}

val MessageItem.isGameInvite: Boolean
    get() = type == "object" && objType == "game_invite"

val MessageItem.isTeamInvite: Boolean
    get() = type == "object" && objType == "team_invite"

/**
 * True when the local flag is set, as it is on locally built outgoing messages, or when the sender
 * id equals the current user's sdkUserId.
 */
fun MessageItem.isSender(): Boolean {
    return (this.isSender || this.sender.id == TapRelationInternal.currentUser.sdkUserId)
}

/**
 * Server message ids are compared when both messages have one, otherwise local send ids when both
 * have one. A pending message with only a sendMessageId set against a copy with only a messageId
 * set gives false.
 */
fun MessageItem.isDuplicated(target: MessageItem): Boolean {
    return if (messageId.isNotEmpty() && target.messageId.isNotEmpty()) {
        this.messageId == target.messageId
    } else if (sendMessageId.isNotEmpty() && target.sendMessageId.isNotEmpty()) {
        this.sendMessageId == target.sendMessageId
    } else {
        false
    }
}

/**
 * Takes the first non-empty URL among the cover image, the first topic image and the first footer
 * image, or an empty string when all are empty.
 */
val MessageMoment.imageCover: String
    get() = if (cover.image.url.isNotEmpty()) {
        cover.image.url
    } else if (topic.images.isNotEmpty() && topic.images[0].url.isNotEmpty()) {
        topic.images[0].url
    } else if (topic.footerImages.isNotEmpty() && topic.footerImages[0].url.isNotEmpty()) {
        topic.footerImages[0].url
    } else {
        ""
    }

/**
 * Uses the first video's thumbnail, then the pinned video's thumbnail, or an empty string.
 */
val MessageMoment.videoCover: String
    get() = if (topic.videos.isNotEmpty() && topic.videos[0].thumbnail.url.isNotEmpty()) {
        topic.videos[0].thumbnail.url
    } else if (topic.pinVideo.thumbnail.url.isNotEmpty()) {
        topic.pinVideo.thumbnail.url
    } else {
        ""
    }

/**
 * The duration is multiplied by 1000 before formatTime, so 75 is passed as 75000. When neither
 * video has a positive duration the result is 00:00.
 */
val MessageMoment.videoDuration: String
    get() = if (topic.videos.isNotEmpty() && topic.videos[0].info.duration > 0) {
        formatTime(topic.videos[0].info.duration * 1000)
    } else if (topic.pinVideo.duration > 0) {
        formatTime(topic.pinVideo.duration * 1000)
    } else {
        "00:00"
    }

/**
 * Pads to two digits: 7 gives 07 and 12 stays 12.
 */
fun timeFormat(value: Int): String {
    return if (value >= 10) value.toString() else "0$value"
}

/**
 * Rules are tried in order: within 60 seconds of now gives the just-now text. A different year
 * gives year/month/day with the time. The same month and day gives only HH:mm. The previous day in
 * the same month gives the yesterday prefix plus HH:mm. Anything else gives month/day with the
 * time. For example, a timestamp at 09:05 on the 4th, seen on the 5th of the same month and year,
 * yields the yesterday prefix with 09:05.
 */
fun Timeline.toMessageTimelineText(): String {
    val nowCalendar = Calendar.getInstance().apply {
        timeInMillis = TapTime.currentTimeInMillis
    }
    val timeCalendar = Calendar.getInstance().apply {
        // The timestamp is compared against a millisecond clock, so it is read as milliseconds.
        timeInMillis = timestamp
    }

    val nowYear = nowCalendar.get(Calendar.YEAR)
    val timeYear = timeCalendar.get(Calendar.YEAR)
    val nowMonth = nowCalendar.get(Calendar.MONTH)
    val timeMonth = timeCalendar.get(Calendar.MONTH)
    val nowDate = nowCalendar.get(Calendar.DATE)
    val timeDate = timeCalendar.get(Calendar.DATE)

    return when {
        TapTime.currentTimeInMillis - timestamp <= 60 * 1000 -> "刚刚"
        // Calendar.MONTH is zero-based, hence the + 1 when formatting.
        nowYear != timeYear -> "$timeYear/${timeMonth + 1}/$timeDate ${
            timeFormat(
                timeCalendar.get(
                    Calendar.HOUR_OF_DAY
                )
            )
        }:${timeFormat(timeCalendar.get(Calendar.MINUTE))}"

        nowMonth == timeMonth && nowDate == timeDate -> "${timeFormat(timeCalendar.get(Calendar.HOUR_OF_DAY))}:${
            timeFormat(
                timeCalendar.get(
                    Calendar.MINUTE
                )
            )
        }"

        // Only the day before within the same month matches. The 1st looking back to the last day
        // of the previous month falls through to the month/day branch.
        nowMonth == timeMonth && timeDate == nowDate - 1 -> "昨天 ${timeFormat(timeCalendar.get(Calendar.HOUR_OF_DAY))}:${
            timeFormat(
                timeCalendar.get(Calendar.MINUTE)
            )
        }"

        else -> "${timeMonth + 1}/$timeDate ${
            timeFormat(
                timeCalendar.get(
                    Calendar.HOUR_OF_DAY
                )
            )
        }:${timeFormat(timeCalendar.get(Calendar.MINUTE))}"
    }
}


/**
 * Resolves the picked media to a file path. That path serves as the displayed image URL and as the
 * upload path, and its extension and MD5 go into the send parameters. A fresh sendMessageId lets
 * isDuplicated match the message later. Unlike Timeline, the timestamp here is stored in seconds.
 */
fun LocalMedia.buildImageMessageItem(context: Context): MessageItem {
    val realPath = MediaLocalUtils.getPathFromLocalMedia(context, this)
    return MessageItem(
        type = "object",
        objType = "image",
        sendMessageId = generateMessageSendId(),
        isSender = true,
        sharing = MessageSharing(
            image = Image(
                url = realPath,
                width = this.width,
                height = this.height
            )
        ),
        time = TapTime.currentTimeInMillis / 1000,
        sendParams = MessageSendParams(
            sharingReq = MessageSharingReq(),
            imageSendParams = ImageSendParams(
                width = this.width,
                height = this.height,
                mimeType = this.mimeType,
                ext = File(realPath).extension,
                localPath = realPath,
                md5 = with(MD5Utils) { File(realPath).calculateMD5() }
            )
        )
    )
}


fun generateMessageSendId(): String {
    return UUID.randomUUID().toString()
}

/**
 * type "user" wins before objType is looked at and maps to the plain-text type. Unrecognised
 * object types map to the URI card type.
 */
fun MessageItem.getTrackMessageType(): String {
    return when {
        type == "user" -> "message_words"
        objType == "image" -> "message_image"
        objType == "emoji" -> "message_emoji"
        objType == "app" -> "message_game_card"
        objType == "game_invite" -> "message_invite_game_online"
        objType == "team_invite" -> "message_invite_join_game_team"
        objType == "review" -> "message_game_review_card"
        objType == "topic" -> "message_moment_card"
        objType == "group" -> "message_group_card"
        objType == "user" -> "message_user_card"
        else -> "message_uri_card"
    }
}


/**
 * The sender flag and message_id are always included, so a message not yet given a server id
 * reports an empty message_id. session_id is added only when non-empty. Text, image and emoji add
 * nothing more; the other types add the ids of the object they carry.
 */
fun MessageItem.getTrackExtraMap(sessionId: String = ""): Map<String, String> {
    val params = mutableMapOf<String, String>()
    params["is_send_by_current_user"] = if (isSender()) "1" else "0"
    params["message_id"] = messageId
    if (sessionId.isNotEmpty()) {
        params["session_id"] = sessionId
    }
    when {
        type == "user" -> null
        objType == "image" -> null
        objType == "emoji" -> null
        objType == "app" -> {
            params["game_id"] = app.id.toString()
        }

        objType == "game_invite" -> {
            params["game_id"] = gameInvite.appId.toString()
        }

        objType == "team_invite" -> {
            params["game_id"] = teamInvite.appId.toString()
        }

        objType == "review" -> {
            params["game_id"] = review.app.id.toString()
            params["review_id"] = review.id.toString()
        }

        objType == "topic" -> {
            params["moment_id"] = moment.idStr
        }

        objType == "group" -> {
            params["group_id"] = group.id.toString()
            params["game_id"] = group.appId.toString()
        }

        objType == "user" -> {
            params["sdk_user_id"] = user.sdkUserId
        }

        else -> {
            params["card_uri"] = sharing.url
        }
    }
    return params
}

/**
 * A long press reports the same view id, props and extras as view and click, but never a session
 * id.
 */
fun MessageItem.trackLongClick() {
    RelationTracker.longClick(
        page = "message_detail",
        objectType = this.getTrackMessageType(),
        ctxMap = mutableMapOf(
            "message_obj_type" to "userMsg",
            "message_obj_id" to this.sender.id
        ),
        extraMap = this.getTrackExtraMap()
    )
}

/**
 * Timeline entries and deleted messages are not reported as viewed.
 */
fun MessageItem.trackView() {
    if (type == "timeline" || type == "deleted") {
        return
    }
    RelationTracker.view(
        page = "message_detail",
        objectType = this.getTrackMessageType(),
        ctxMap = mutableMapOf(
            "message_obj_type" to "userMsg",
            "message_obj_id" to this.sender.id
        ),
        extraMap = this.getTrackExtraMap()
    )
}

/**
 * Same filter as trackView; the optional sessionId is forwarded into the extras.
 */
fun MessageItem.trackClick(sessionId: String = "") {
    if (type == "timeline" || type == "deleted") {
        return
    }
    RelationTracker.click(
        page = "message_detail",
        objectType = this.getTrackMessageType(),
        ctxMap = mutableMapOf(
            "message_obj_type" to "userMsg",
            "message_obj_id" to this.sender.id
        ),
        extraMap = this.getTrackExtraMap(sessionId)
    )
}

/**
 * The avatar, name and senderId come from the thread, not from the message's sender; the message
 * supplies the summary, id and track type.
 */
fun RealtimeChatMessage.toNotificationMessage(): NotificationMessage {
    return NotificationMessage(
        notificationAvatar = this.thread.avatar,
        notificationUserName = this.thread.name,
        notificationContent = this.message.summary,
        notificationUserId = this.thread.threadId,
        messageId = this.message.messageId,
        messageType = this.message.getTrackMessageType()
    )
}

/**
 * Follow pushes get a fixed followed-you summary and the follow notification type, with the raw
 * follow status mapped through FollowStatus.from; no messageId is set.
 */
fun RealtimeFollowMessage.toNotificationMessage(): NotificationMessage {
    return NotificationMessage(
        notificationAvatar = this.followerAvatar,
        notificationUserName = this.followerName,
        notificationContent = "关注了你",
        notificationUserId = this.followerId,
        notificationType = "NOTIFICATION_TYPE_FOLLOW",
        notificationFollowStatus = FollowStatus.from(this.followStatus)
    )
}
