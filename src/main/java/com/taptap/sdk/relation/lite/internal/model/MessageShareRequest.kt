/*
 * Holds a share-message body for kotlinx.serialization: the send body's fields plus a sharing
 * string.
 */
package com.taptap.sdk.relation.lite.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Callers may omit contents, which has a default; the other fields are required.
 */
@Serializable
internal data class MessageShareRequest(
    @SerialName("thread_id")
    val threadId: String,
    @SerialName("thread_type")
    val threadType: String,
    val contents: String = "",
    val sharing: String,
    @SerialName("send_id")
    val sendId: String
)
