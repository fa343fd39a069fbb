package com.taptap.sdk.relation.lite.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 好友列表响应
 */
@Serializable
internal data class RelationLiteUserList(
    @SerialName("list") val list: List<RelationLiteUserItem> = emptyList(),
    @SerialName("next_continuation_token") val nextContinuationToken: String = "",
    @SerialName("is_truncated") val isTruncated: Boolean = false
)
