/*
 * Quick-message type and id under snake_case JSON keys; each becomes an empty string when its key
 * is absent.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class QuickMessageExtraLog(
    @SerialName("quick_message_type")
    val quickMessageType: String = "",
    @SerialName("quick_message_id")
    val quickMessageId: String = "",
)
