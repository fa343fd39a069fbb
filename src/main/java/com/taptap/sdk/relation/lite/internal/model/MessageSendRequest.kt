/*
 * Holds the four required string fields of a message-send body for kotlinx.serialization.
 */
package com.taptap.sdk.relation.lite.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only contents lacks a SerialName, so it is keyed by its property name.
 */
@Serializable
internal data class MessageSendRequest(
    @SerialName("thread_id")
    val threadId: String,
    @SerialName("thread_type")
    val threadType: String,
    val contents: String,
    @SerialName("send_id")
    val sendId: String
)
