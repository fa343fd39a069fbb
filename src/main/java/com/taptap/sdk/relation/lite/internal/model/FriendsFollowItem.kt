/*
 * Describes one follow relation in both directions, with an SDK user id and nested list-item info.
 */
package com.taptap.sdk.relation.lite.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults let entries that lack any key still decode.
 */
@Serializable
internal data class FriendsFollowItem(
    @SerialName("followed_by") val followedBy: Boolean = false,
    @SerialName("following") val following: Boolean = false,
    @SerialName("sdk_user_id") val sdkUserId: String = "",
    @SerialName("info") val info: FriendsListItem = FriendsListItem(),
)
