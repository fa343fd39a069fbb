/*
 * Decoded send reply; missing keys take defaults, and the sendId key stays camelCase.
 */
package com.taptap.sdk.relation.lite.internal.model

import kotlinx.serialization.Serializable

@Serializable
internal data class SendMessageResult(
    val message: MessageItem = MessageItem(),
    val sendId: String = "",
)
