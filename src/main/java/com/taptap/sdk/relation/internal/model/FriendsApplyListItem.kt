/*
 * One friend-application entry: user info plus two follow flags, all defaulted when JSON omits
 * them.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FriendsApplyListItem(
    @SerialName("followed_by")
    val followedBy: Boolean = false,
    var following: Boolean = false,
    val info: SdkUserInfo = SdkUserInfo(),
)
