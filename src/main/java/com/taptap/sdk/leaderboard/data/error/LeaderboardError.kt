/*
 * Pairs an ErrorCode with a readable message.
 */
package com.taptap.sdk.leaderboard.data.error

internal data class LeaderboardError(
    val errorCode: ErrorCode,
    val message: String
)
