/*
 * Receives the image the leaderboard page asks to share (openImgShareWindow): the path of the
 * saved file, or the error that stopped it.
 */
package com.taptap.sdk.leaderboard.callback

interface TapTapLeaderboardShareCallback {
    fun onShareSuccess(localPath: String)

    fun onShareFailed(error: Throwable)
}
