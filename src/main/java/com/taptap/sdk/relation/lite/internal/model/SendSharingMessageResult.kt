/*
 * Holds a sharing-message send result; a missing list or sendId decodes as empty.
 */
package com.taptap.sdk.relation.lite.internal.model

import kotlinx.serialization.Serializable

@Serializable
internal data class SendSharingMessageResult(
    val list: List<MessageItem> = emptyList(),
    val sendId: String = "",
)
