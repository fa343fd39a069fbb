/*
 * Body of an unfollow request: the sdk user id to unfollow.
 */
package com.taptap.sdk.profile.androidx.internal.network.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class UnfollowRequest(
    @SerialName("sdk_user_id") val userId: String,
)
