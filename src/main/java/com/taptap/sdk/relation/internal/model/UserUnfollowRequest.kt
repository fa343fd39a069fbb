/*
 * Unfollow request body whose required userId is written as sdk_user_id.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserUnfollowRequest(
    @SerialName("sdk_user_id")
    val userId: String,
)
