/*
 * Kotlinx serialization model for a leaderboard, its available periods and optional background,
 * period and score; every property has a default, so absent JSON keys decode as empty or null.
 */
package com.taptap.sdk.leaderboard.data.response.common

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Leaderboard(
    @SerialName("available_periods")
    val availablePeriods: List<Period> = emptyList(),
    val background: Image? = null,
    val id: String = "",
    val name: String = "",
    val period: Period? = null,
    val score: Score? = null
) {
    /**
     * Both fields are nullable, and the JSON key period_token maps to periodToken.
     */
    @Serializable
    data class Period(
        val display: String? = null,
        @SerialName("period_token")
        val periodToken: String? = null
    )
}
