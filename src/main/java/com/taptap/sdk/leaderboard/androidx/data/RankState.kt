/*
 * The player's leaderboards in groups, with the group and leaderboard currently selected.
 */
package com.taptap.sdk.leaderboard.androidx.data

internal data class RankState(
    val groups: List<Group> = emptyList(),
    val selectedGroupIndex: Int = -1,
    val selectedLeaderboardId: String = "",
) {
    data class Group(
        val leaderboards: List<Leaderboard>,
        val name: String,
    ) {
        data class Leaderboard(
            val id: String,
            val name: String,
            val rank: Long?,
            val rankDisplay: String?,
        )
    }
}
