/*
 * One achievement of the player: its id and name, the steps reached out of the steps it needs, and
 * whether it is unlocked.
 */
package com.taptap.sdk.achievement.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AchievementInfo(
    @SerialName("achievement_id") val achievementId: String,
    @SerialName("name") val name: String = "",
    @SerialName("current_steps") val currentSteps: Int = 0,
    @SerialName("total_steps") val totalSteps: Int = 0,
    @SerialName("unlocked") val unlocked: Boolean = false,
)
