/*
 * A friend's conversation state in the friends list: the thread id, mute flag, unread count and
 * the summary of the latest message.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MessageInboxInfo(
    val id: String = "",
    @SerialName("is_mute") var isMute: Boolean = false,
    @SerialName("unread_count") var unreadCount: Int = 0,
    var summary: String = "",
)
