/*
 * Models one decoded follow-relation entry: two follow flags, a user id and profile info, each
 * defaulting when absent.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FriendsFollowItem(
    @SerialName("followed_by")
    val followedBy: Boolean = false,
    val following: Boolean = false,
    @SerialName("sdk_user_id")
    val sdkUserId: String = "",
    val info: FriendsListItem = FriendsListItem()
)
