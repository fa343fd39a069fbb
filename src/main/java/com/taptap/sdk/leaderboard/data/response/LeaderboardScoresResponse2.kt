/*
 * Holds one page of leaderboard scores decoded by kotlinx.serialization; every property has a
 * default, so JSON that leaves out a key still decodes.
 */
package com.taptap.sdk.leaderboard.data.response

import com.taptap.sdk.leaderboard.data.response.common.Leaderboard
import com.taptap.sdk.leaderboard.data.response.common.Score
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing is_truncated decodes as false, and a missing continuation token, leaderboard or score
 * list decodes as null.
 */
@Serializable
data class LeaderboardScoresResponse2(
    val leaderboard: Leaderboard? = null,
    val scores: List<Score>? = null,
    @SerialName("next_continuation_token") val nextContinuationToken: String? = null,
    @SerialName("is_truncated") val isTruncated: Boolean = false
)
