/*
 * The state of an achievement after a request, and the platinum achievement it unlocked, if any.
 */
package com.taptap.sdk.achievement

import com.taptap.sdk.achievement.bean.AchievementInfo

data class TapTapAchievementResult(
    val achievement: AchievementInfo,
    val platinumAchievement: AchievementInfo? = null,
)
