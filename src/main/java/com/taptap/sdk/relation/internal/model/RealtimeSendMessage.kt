/*
 * Carries one realtime chat delivery as a Message: its thread, the message item, and a reload
 * flag.
 */
package com.taptap.sdk.relation.internal.model

import com.taptap.sdk.bifrost.internal.Message
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When the thread or message keys are absent, new default instances are built instead.
 */
@Serializable
data class RealtimeSendMessage(
    val thread: MessageThread = MessageThread(),
    val message: MessageItem = MessageItem(),
    @SerialName("is_reload_required")
    val isReloadRequired: Boolean = false,
) : Message
