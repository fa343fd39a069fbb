package com.taptap.sdk.relation.lite.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 同玩好友数据
 * @param sdkUserId sdkUserId
 * @param name 名称
 * @param alias 别名
 * @param avatar 头像
 */
@Serializable
data class SdkFriendsInfo(
    @SerialName("sdk_user_id") val sdkUserId: String = "",
    val name: String = "",
    var alias: String = "",
    val avatar: String = "",
)
