/*
 * Serializable request body holding scores to submit, each paired with its leaderboard id, under
 * the serialized key submit_scores.
 */
package com.taptap.sdk.leaderboard.data.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SubmitScoresRequest(
    @SerialName("submit_scores")
    val scores: List<ScoreItem>,
) {
    @Serializable
    data class ScoreItem(
        @SerialName("leaderboard_id")
        val leaderboardId: String,
        val score: Long,
    )
}
