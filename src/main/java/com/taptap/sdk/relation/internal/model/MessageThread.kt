/*
 * Describes a message thread decoded with kotlinx.serialization, mapping snake_case JSON keys onto
 * camelCase properties.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys decode to the defaults: empty strings, false, or a default-constructed
 * FriendActivityStatus.
 */
@Serializable
public data class MessageThread(
    val name: String = "",
    val avatar: String = "",
    @SerialName("activity_status") val activityStatus: FriendActivityStatus = FriendActivityStatus(),
    @SerialName("is_mute") val isMute: Boolean = false,
    @SerialName("thread_id") val threadId: String = "",
    @SerialName("thread_type") val threadType: String = ""
)
