package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 存储别名请求
 */
@Serializable
data class AliasRequest(
    @SerialName("alias")
    val alias: String, // 别名
    @SerialName("sdk_user_id")
    val userId: String // 目标用户用户id
)
