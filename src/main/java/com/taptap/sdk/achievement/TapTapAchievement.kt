/*
 * Public entry point of achievements: unlock or advance the signed-in player's achievements, and
 * show them. Outcomes reach the registered TapAchievementCallbacks.
 */
package com.taptap.sdk.achievement

import com.taptap.sdk.achievement.internal.TapAchievementInternal

object TapTapAchievement {
    @JvmStatic
    fun unlock(achievementId: String) {
        TapAchievementInternal.unlock(achievementId)
    }

    /** Adds steps to an incremental achievement; it unlocks when its steps are all reached. */
    @JvmStatic
    fun increment(achievementId: String, steps: Int) {
        TapAchievementInternal.increment(achievementId, steps)
    }

    @JvmStatic
    fun showAchievements() {
        TapAchievementInternal.showAchievements()
    }

    @JvmStatic
    fun registerCallback(callback: TapAchievementCallback) {
        TapAchievementInternal.registerCallback(callback)
    }

    @JvmStatic
    fun unregisterCallback(callback: TapAchievementCallback) {
        TapAchievementInternal.unregisterCallback(callback)
    }
}
