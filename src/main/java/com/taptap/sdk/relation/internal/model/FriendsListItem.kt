/*
 * Holds one friends-list entry decoded from JSON, where every field has a default, so missing keys
 * give empty nested objects, zero or false.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * hasDraft and isSelected have no SerialName and use their own names as keys; they and
 * activityStatus stay mutable after decoding.
 */
@Serializable
data class FriendsListItem(
    val user: SdkFriendsInfo = SdkFriendsInfo(),
    @SerialName("activity_status") var activityStatus: FriendActivityStatus = FriendActivityStatus(),
    @SerialName("created_time") val createdTime: Long = 0,
    @SerialName("message_inbox_info") val messageInboxInfo: MessageInboxInfo = MessageInboxInfo(),
    var hasDraft: Boolean = false,
    var isSelected: Boolean = false
)
