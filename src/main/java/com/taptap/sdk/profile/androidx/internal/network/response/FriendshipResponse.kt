package com.taptap.sdk.profile.androidx.internal.network.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 好友关系 response
 * @property followedBy 是否关注自己（被关注)
 * @property following 是否被自己关注
 * @property sdkUserId 用户ID
 */
@Serializable
internal data class FriendshipResponse(
    @SerialName("followed_by")
    val followedBy: Boolean = false,
    @SerialName("following")
    val following: Boolean = false,
    @SerialName("sdk_user_id")
    val sdkUserId: String = "",
) {
}
