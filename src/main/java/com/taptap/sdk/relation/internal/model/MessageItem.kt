/*
 * Models one chat message decoded with kotlinx.serialization, giving every field a default so keys
 * missing from the JSON decode as empty values. It also exposes the shared image to the image
 * viewer through OpenImageUrl, which reads the cover and full-size URLs from the sharing image and
 * uses getType to decide whether the item is an image.
 */
package com.taptap.sdk.relation.internal.model

import com.flyjingfish.openimagelib.beans.OpenImageUrl
import com.flyjingfish.openimagelib.enums.MediaType
import com.taptap.sdk.bifrost.internal.Message
import com.taptap.sdk.common.model.Image
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MessageItem(
    @SerialName("message_id") var messageId: String = "",
    @SerialName("send_message_id") val sendMessageId: String = "",
    val id: Long = 0,
    var summary: String = "",
    val image: Image = Image(),
    @SerialName("type") val type: String = "",
    @SerialName("obj_type") val objType: String = "",
    val time: Long = 0,
    var isSender: Boolean = false,
    val sender: Sender = Sender(),
    val emoji: MessageEmoji = MessageEmoji(),
    val contents: MessageContents = MessageContents(),
    val sharing: MessageSharing = MessageSharing(),
    val app: MessageAppInfo = MessageAppInfo(),
    @SerialName("game_invite") val gameInvite: MessageInviteInfo = MessageInviteInfo(),
    @SerialName("team_invite") val teamInvite: MessageInviteInfo = MessageInviteInfo(),
    val group: MessageForum = MessageForum(),
    @SerialName("moment_v2") val moment: MessageMoment = MessageMoment(),
    val review: MessageReview = MessageReview(),
    val user: SdkUserInfo = SdkUserInfo(),
    val timeline: Timeline = Timeline(),
    var sendParams: MessageSendParams = MessageSendParams(),
    /** The client (game) the message was sent from. */
    @SerialName("client_id") val clientId: String = "",
) : Message, OpenImageUrl {
    /**
     * Prefers gifUrl for the cover and falls back to url when gifUrl is empty: gifUrl "" and url
     * "a.jpg" gives "a.jpg".
     */
    override fun getCoverImageUrl(): String = sharing.image.gifUrl.ifEmpty {
        sharing.image.url
    }

    /**
     * Full-size view uses originalUrl, falling back to url when empty.
     */
    override fun getImageUrl(): String = sharing.image.originalUrl.ifEmpty {
        sharing.image.url
    }

    /** The TapTap link of the moment card, built from its id. */
    fun getMomentDetailUri(): String = "taptap://taptap.cn/moment?moment_id=${moment.idStr.ifEmpty { moment.id }}"

    /** The TapTap link of the review card, built from its id. */
    fun getReviewDetailUri(): String = "taptap://taptap.cn/review?review_id=${review.id}"

    override fun getVideoUrl(): String = ""
    override fun getType(): MediaType {
        // Both checks must hold, so type "object" with objType "video" still yields NONE.
        return if (type == "object" && objType == "image") MediaType.IMAGE else MediaType.NONE
    }
}
