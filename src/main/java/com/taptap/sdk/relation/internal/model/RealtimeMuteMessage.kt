/*
 * Holds a realtime mute notice whose snake_case JSON keys map onto these fields, delivered as a
 * Message.
 */
package com.taptap.sdk.relation.internal.model

import com.taptap.sdk.bifrost.internal.Message
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults let payloads that omit keys still decode.
 */
@Serializable
data class RealtimeMuteMessage(
    @SerialName("is_mute")
    val isMute: Boolean = false,
    @SerialName("sender_type")
    val senderType: String = "",
    @SerialName("sender_id")
    val senderId: String = "",
) : Message
