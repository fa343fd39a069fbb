/*
 * Carries the user ID of a newly added friend inside a realtime Message payload.
 */
package com.taptap.sdk.relation.internal.model

import com.taptap.sdk.bifrost.internal.Message
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The default lets a payload without friend_user_id still decode.
 */
@Serializable
data class RealtimeNewFriendMessage(
    @SerialName("friend_user_id")
    val friendUserId: String = "",
) : Message
