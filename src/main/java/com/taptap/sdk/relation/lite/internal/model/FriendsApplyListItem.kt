package com.taptap.sdk.relation.lite.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 好友申请列表信息
 *
 * @property followedBy Boolean
 * @property following Boolean
 * @property info SdkUserInfo
 */
@Serializable
data class FriendsApplyListItem(
    @SerialName("followed_by")
    val followedBy: Boolean = false,
    var following: Boolean = false,
    val info: SdkUserInfo = SdkUserInfo()
)
