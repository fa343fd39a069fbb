/*
 * Pairs an ActivityLabel with a user id serialized as sdk_user_id; label is var, so it can be
 * replaced after decoding.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FriendActivityStatus(
    var label: ActivityLabel = ActivityLabel(),
    @SerialName("sdk_user_id")
    val sdkUserId: String = "",
)
