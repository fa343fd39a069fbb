/*
 * Reply to a score submission: for each submitted leaderboard, the player's score and rank as the
 * server now holds them.
 */
package com.taptap.sdk.leaderboard.data.response

import com.taptap.sdk.leaderboard.data.response.common.Score
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SubmitScoresResponse(
    @SerialName("submit_scores")
    val scores: List<Item> = emptyList(),
) {
    @Serializable
    data class Item(
        @SerialName("leaderboard_id")
        val leaderboardId: String,
        @SerialName("current_user_score")
        val currentUserScore: Score? = null,
    )
}
