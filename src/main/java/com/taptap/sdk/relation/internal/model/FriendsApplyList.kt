/*
 * Serializable page of friend-application entries with a next_page value; fields missing from the
 * JSON take their declared defaults.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FriendsApplyList(
    val list: List<FriendsApplyListItem> = emptyList(),
    @SerialName("next_page")
    val nextPage: String = "",
)
