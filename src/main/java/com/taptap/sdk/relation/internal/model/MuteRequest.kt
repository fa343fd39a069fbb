/*
 * Serializable body pairing a user id, written under the key sdk_user_id, with an enabled flag.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MuteRequest(
    @SerialName("sdk_user_id")
    val userId: String,
    val enabled: Boolean
)
