/*
 * Service that other modules look up through ServiceManager to show a leaderboard picker for a
 * player; the picked leaderboard comes back through the callback.
 */
package com.taptap.sdk.leaderboard.api

import androidx.fragment.app.Fragment
import com.taptap.sdk.kit.internal.callback.LeaderboardCallback

interface LeaderboardService {
    fun showLeaderboard(
        fragment: Fragment,
        leaderboardId: String,
        sdkUserId: String,
        callback: LeaderboardCallback,
    )
}
