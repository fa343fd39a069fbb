/*
 * Receives the outcome of achievement requests: the achievement's new state on success, or the
 * achievement id with an error code and message.
 */
package com.taptap.sdk.achievement

interface TapAchievementCallback {
    fun onAchievementSuccess(code: Int, result: TapTapAchievementResult?)

    fun onAchievementFailure(achievementId: String, code: Int, msg: String)
}
