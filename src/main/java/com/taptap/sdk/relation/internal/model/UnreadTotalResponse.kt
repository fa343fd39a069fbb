/*
 * The unread counters: new followers and unread chat messages; formatUnreadCount is the text of a
 * badge for a count.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UnreadTotalResponse(
    @SerialName("follow_count") val followCount: Int = 0,
    @SerialName("message_unread_count") val messageUnreadCount: Int = 0,
)

fun Int.formatUnreadCount(): String = if (this > 99) "99+" else toString()
