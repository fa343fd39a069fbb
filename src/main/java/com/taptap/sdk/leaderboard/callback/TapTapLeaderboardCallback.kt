/*
 * Listener registered through TapTapLeaderboard.registerLeaderboardCallback; it hears the
 * leaderboard's result codes, such as 500102 when the player is not signed in.
 */
package com.taptap.sdk.leaderboard.callback

interface TapTapLeaderboardCallback {
    fun onLeaderboardResult(code: Int, message: String)
}
