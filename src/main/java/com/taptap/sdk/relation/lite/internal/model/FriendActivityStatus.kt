/*
 * Serializable pairing of an activity label with an sdk_user_id string.
 */
package com.taptap.sdk.relation.lite.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys fall back to ActivityLabel() and an empty string; label stays reassignable.
 */
@Serializable
internal data class FriendActivityStatus(
    var label: ActivityLabel = ActivityLabel(),
    @SerialName("sdk_user_id")
    val sdkUserId: String = "",
)
