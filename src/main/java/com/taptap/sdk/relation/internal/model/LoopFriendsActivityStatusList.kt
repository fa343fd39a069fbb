/*
 * Carries one serialized page of friend activity statuses plus the cursor string; missing fields
 * decode as an empty list and empty cursor.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LoopFriendsActivityStatusList(
    val list: List<LoopFriendsActivityStatus> = emptyList(),
    @SerialName("next_page")
    val nextPage: String = ""
)
