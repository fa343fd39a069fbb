/*
 * Serializable body sending contents to a thread; three fields get snake_case JSON keys, and none
 * has a default, so all are required.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MessageSendRequest(
    @SerialName("thread_id")
    val threadId: String,
    @SerialName("thread_type")
    val threadType: String,
    val contents: String,
    @SerialName("send_id")
    val sendId: String
)
