/*
 * What a sharing message asks the server to attach: a card (url, title, description, image) or,
 * through message_params, an object of a type such as image, emoji, game_invite or team_invite.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MessageSharingReq(
    val url: String = "",
    val title: String = "",
    val description: String = "",
    val image: String = "",
    @SerialName("sub_title") val subTitle: String = "",
    val refer: String = "",
    @SerialName("message_params") val messageParams: MessageParams = MessageParams(),
)
