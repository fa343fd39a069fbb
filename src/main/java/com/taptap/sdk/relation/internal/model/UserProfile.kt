/*
 * Serializable profile grouping achievement, user info, friendship and spent tips.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * All properties have defaults, so missing JSON keys still decode.
 */
@Serializable
data class UserProfile(
    val achievement: AchievementInfo = AchievementInfo(),
    @SerialName("spent_tips")
    val spentTips: String = "",
    val user: SdkUserInfo = SdkUserInfo(),
    val friendship: FriendsFollowItem = FriendsFollowItem(),
)
