/*
 * Body of a follow request: the sdk user id to follow.
 */
package com.taptap.sdk.profile.androidx.internal.network.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class FollowRequest(
    @SerialName("sdk_user_id") val userId: String,
)
