/*
 * Holds moment data decoded with kotlinx.serialization; every property defaults, so partial
 * payloads still decode.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON key id_str fills idStr, separate from id.
 */
@Serializable
data class MessageMoment(
    val id: String = "",
    @SerialName("id_str")
    val idStr: String = "",
    val cover: Cover = Cover(),
    val topic: Topic = Topic(),
    val pin: MessageMomentPin? = null
)

/** The pinned link of a moment. */
@Serializable
data class MessageMomentPin(
    val uri: String? = null
)
