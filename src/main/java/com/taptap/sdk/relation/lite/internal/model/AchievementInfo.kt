/*
 * Holds an achievement summary decoded from snake_case JSON keys; any missing key falls back to
 * zero counts or no platinum.
 */
package com.taptap.sdk.relation.lite.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AchievementInfo(
    @SerialName("achievements_total")
    val achievementsTotal: Int = 0,
    @SerialName("completed_count")
    val completedCount: Int = 0,
    @SerialName("has_platinum")
    val hasPlatinum: Boolean = false
)
