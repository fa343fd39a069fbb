/*
 * Decodes one page of friend list items plus a next-page value.
 */
package com.taptap.sdk.relation.lite.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing keys decode as an empty list and a blank string.
 */
@Serializable
internal data class FriendsList(
    @SerialName("list") val list: List<FriendsListItem> = emptyList(),
    @SerialName("next_page") val nextPage: String = "",
)
