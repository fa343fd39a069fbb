/*
 * Pairs a FriendActivityStatus with a user id string, read from JSON keys activity_status and
 * sdk_user_id.
 */
package com.taptap.sdk.relation.lite.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A key missing from the JSON takes its default value.
 */
@Serializable
internal data class LoopFriendsActivityStatus(
    @SerialName("activity_status")
    val activityStatus: FriendActivityStatus = FriendActivityStatus(),
    @SerialName("sdk_user_id")
    val sdkUserId: String = ""
)
