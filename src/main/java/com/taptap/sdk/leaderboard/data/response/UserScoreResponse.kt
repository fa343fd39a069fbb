/*
 * Models a leaderboard reply that pairs the current user's score with its leaderboard.
 */
package com.taptap.sdk.leaderboard.data.response

import com.taptap.sdk.leaderboard.data.response.common.Leaderboard
import com.taptap.sdk.leaderboard.data.response.common.Score
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both fields default to null, so a reply that lacks either key still decodes.
 */
@Serializable
data class UserScoreResponse(
    @SerialName("current_user_score") val currentUserScore: Score? = null,
    val leaderboard: Leaderboard? = null,
)
