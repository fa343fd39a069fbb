/*
 * Describes a message sender decoded from snake_case JSON keys, such as medium_avatar into
 * mediumAvatar.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to an empty string, so a missing key decodes without error.
 */
@Serializable
data class Sender(
    @SerialName("avatar")
    val avatar: String = "",
    @SerialName("avatar_pendant")
    val avatarPendant: String = "",
    @SerialName("id")
    val id: String = "",
    @SerialName("medium_avatar")
    val mediumAvatar: String = "",
    @SerialName("name")
    val name: String = "",
    @SerialName("type")
    val type: String = "",
    @SerialName("uri")
    val uri: String = "",
    /** The client the sender's account belongs to; null for a TapTap user. */
    @SerialName("client_id")
    val clientId: String? = null
)
