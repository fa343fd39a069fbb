/*
 * One page of friend activity status entries together with the next_page string.
 */
package com.taptap.sdk.relation.lite.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing list decodes as empty.
 */
@Serializable
internal data class LoopFriendsActivityStatusList(
    val list: List<LoopFriendsActivityStatus> = listOf(),
    @SerialName("next_page")
    val nextPage: String = ""
)
