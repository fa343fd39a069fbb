/*
 * One page of a chat's history: the messages in time order, the thread they belong to and the
 * cursor of the older page (empty when there is none).
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChatMessageList(
    val list: List<MessageItem> = emptyList(),
    val thread: MessageThread = MessageThread(),
    @SerialName("prev_page") val prevPage: String = "",
)
