/*
 * Result of one leaderboard request: the decoded response, or a client error code with a message.
 */
package com.taptap.sdk.leaderboard.callback

interface TapTapLeaderboardResponseCallback<T> {
    fun onSuccess(data: T)

    fun onFailure(code: Int, message: String)
}
