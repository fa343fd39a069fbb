/*
 * Serializable body for deleting messages in a thread, with threadId and threadType sent as
 * snake_case keys and all ids in one string.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MessageDeleteRequest(
    @SerialName("thread_id")
    val threadId: String,
    @SerialName("thread_type")
    val threadType: String,
    val ids: String,
)
