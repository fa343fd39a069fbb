/*
 * Pairs a sent message with its sendId, and absent keys fall back to defaults.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.Serializable

@Serializable
data class SendMessageResult(
    val message: MessageItem = MessageItem(),
    val sendId: String = ""
)
