/*
 * A player's scores in every leaderboard, grouped; each leaderboard carries the player's score.
 */
package com.taptap.sdk.leaderboard.data.response

import com.taptap.sdk.leaderboard.data.response.common.Leaderboard
import kotlinx.serialization.Serializable

@Serializable
data class LeaderboardGroupResponse(
    val groups: List<Group> = emptyList(),
) {
    @Serializable
    data class Group(
        val name: String = "",
        val leaderboards: List<Leaderboard> = emptyList(),
    )
}
