/*
 * One row of the friends list (GET /friend/v1/list-by-me): the friend and what they are doing now.
 */
package com.taptap.sdk.relation.lite.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class FriendsListItem(
    val user: SdkFriendsInfo = SdkFriendsInfo(),
    @SerialName("activity_status") val activityStatus: FriendActivityStatus = FriendActivityStatus(),
)
