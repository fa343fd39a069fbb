/*
 * Serializable payload holding one achievement's info, plus optional platinum achievement info
 * that stays null when absent from JSON.
 */
package com.taptap.sdk.achievement.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class AchievementResponse(
    @SerialName("achievement")
    val achievement: AchievementInfo,
    @SerialName("platinum_achievement")
    val platinumAchievement: AchievementInfo? = null
)
