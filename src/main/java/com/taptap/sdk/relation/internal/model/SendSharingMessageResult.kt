/*
 * Carries a decoded send result: message items plus a send id, both empty when absent.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SendSharingMessageResult(
    @SerialName("list")
    val list: List<MessageItem> = listOf(),
    val sendId: String = ""
)
