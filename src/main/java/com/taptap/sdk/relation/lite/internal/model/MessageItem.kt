/*
 * Holds one decoded message record for kotlinx.serialization, nesting an Image and a sender
 * SdkUserInfo.
 */
package com.taptap.sdk.relation.lite.internal.model

import com.taptap.sdk.common.model.Image
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so absent JSON keys decode as empty or zero values; only summary
 * is mutable.
 */
@Serializable
internal data class MessageItem(
    @SerialName("message_id")
    val messageId: String = "",

    @SerialName("send_message_id")
    val sendMessageId: String = "",

    val id: Long = 0,

    var summary: String = "",

    val image: Image = Image(),

    val type: String = "",

    @SerialName("obj_type")
    val objType: String = "",

    val time: Long = 0,
    val user: SdkUserInfo = SdkUserInfo()
)
