/*
 * Holds one decoded page of friend entries and its next_page value, both empty when absent.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FriendsList(
    val list: List<FriendsListItem> = emptyList(),
    @SerialName("next_page")
    val nextPage: String = ""
)
