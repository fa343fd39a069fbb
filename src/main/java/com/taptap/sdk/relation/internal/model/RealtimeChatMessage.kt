/*
 * A realtime push of a message received in a thread, with a flag telling whether the message must
 * be fetched again in full.
 */
package com.taptap.sdk.relation.internal.model

import com.taptap.sdk.bifrost.internal.Message
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RealtimeChatMessage(
    val thread: MessageThread = MessageThread(),
    val message: MessageItem = MessageItem(),
    @SerialName("is_reload_required")
    val isReloadRequired: Boolean = false,
) : Message
