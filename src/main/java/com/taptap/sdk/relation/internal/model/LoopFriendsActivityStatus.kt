/*
 * Pairs a FriendActivityStatus with sdkUserId under snake_case serial names; missing keys decode
 * to a default-constructed status and an empty id.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LoopFriendsActivityStatus(
    @SerialName("activity_status")
    val activityStatus: FriendActivityStatus = FriendActivityStatus(),
    @SerialName("sdk_user_id")
    val sdkUserId: String = "",
)
