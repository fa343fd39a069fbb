/*
 * Serializable realtime Message holding sender type and sender id from snake_case keys; absent
 * keys decode as empty strings.
 */
package com.taptap.sdk.relation.internal.model

import com.taptap.sdk.bifrost.internal.Message
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RealtimeClearThreadMessage(
    @SerialName("sender_type")
    val senderType: String = "",

    @SerialName("sender_id")
    val senderId: String = "",
) : Message
