package com.taptap.sdk.relation.lite.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 好友列表单条数据，对应 API 响应中的 list 数组元素
 */
@Serializable
data class RelationLiteUserItem(
    @SerialName("follow_status") val followStatus: FollowStatus = FollowStatus(),
    @SerialName("created_at") val createdAt: Long = 0L,
    @SerialName("user") val user: RelationLiteUserInfo = RelationLiteUserInfo()
)
