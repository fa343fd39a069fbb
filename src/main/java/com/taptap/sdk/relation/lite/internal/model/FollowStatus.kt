/*
 * Serializable record of four boolean relation flags, each read from its own snake_case key.
 */
package com.taptap.sdk.relation.lite.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Any key missing from the input decodes as false.
 */
@Serializable
data class FollowStatus(
    @SerialName("blocked_by")
    val blockedBy: Boolean = false,
    @SerialName("blocking")
    val blocking: Boolean = false,
    @SerialName("followed_by")
    val followedBy: Boolean = false,
    @SerialName("following")
    val following: Boolean = false,
)
