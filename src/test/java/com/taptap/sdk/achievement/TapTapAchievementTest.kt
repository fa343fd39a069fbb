/*
 * Tests unlocking, step increments, failure reporting and the progress list of the achievement
 * API. It works against one single-step achievement and one ten-step achievement, both defined in
 * init. The callback registered in init appends each success's achievement, or an "<id> failed
 * <code>" string, to heard. next waits on the main looper for the first entry and removes it, so
 * each test reads the answers in order. tearDown unregisters the callback, and each test signs in
 * under its own player name.
 */
package com.taptap.sdk.achievement

import android.app.AlertDialog
import android.os.Looper
import com.taptap.sdk.SignedInSdk
import com.taptap.sdk.SignedInSdk.Companion.awaitMain
import com.taptap.sdk.achievement.bean.AchievementInfo
import com.taptap.service.AchievementRoutes
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class TapTapAchievementTest {
    private val sdk = SignedInSdk()

    /** What the registered callback heard, in order. */
    private val heard = ArrayList<Any>()

    private val callback = object : TapAchievementCallback {
        override fun onAchievementSuccess(code: Int, result: TapTapAchievementResult?) {
            // A success with a null result fails the test here.
            heard.add(result!!.achievement)
        }

        override fun onAchievementFailure(achievementId: String, code: Int, msg: String) {
            heard.add("$achievementId failed $code")
        }
    }

    init {
        AchievementRoutes.define("first_win", "First win")
        AchievementRoutes.define("ten_wins", "Ten wins", totalSteps = 10)
        TapTapAchievement.registerCallback(callback)
    }

    @After
    fun tearDown() {
        TapTapAchievement.unregisterCallback(callback)
    }

    /**
     * awaitMain returns once heard has an entry; that entry is then removed, so the next call
     * waits for a new answer.
     */
    private fun next(): Any = awaitMain { heard.firstOrNull() }.also { heard.removeAt(0) }

    @Test
    fun unlock() {
        sdk.signIn("ach-unlock")
        TapTapAchievement.unlock("first_win")
        val achievement = next() as AchievementInfo
        assertEquals("first_win", achievement.achievementId)
        assertEquals(true, achievement.unlocked)
    }

    @Test
    fun incrementUnlocksOnceAllStepsAreReached() {
        sdk.signIn("ach-increment")
        TapTapAchievement.increment("ten_wins", 4)
        val partial = next() as AchievementInfo
        assertEquals(4 to false, partial.currentSteps to partial.unlocked)
        TapTapAchievement.increment("ten_wins", 7)
        val done = next() as AchievementInfo
        // 4 + 7 makes 11, yet the expected steps are 10: progress stops at the ten-step total and
        // the achievement unlocks.
        assertEquals(10 to true, done.currentSteps to done.unlocked)
    }

    @Test
    fun anUnknownAchievementFailsAndAnUnregisteredCallbackHearsNothing() {
        sdk.signIn("ach-fail")
        TapTapAchievement.unlock("no_such")
        assertEquals("no_such failed 404", next())
        TapTapAchievement.unregisterCallback(callback)
        TapTapAchievement.unlock("first_win")
        // No answer is expected, so a fixed sleep followed by an idle gives any late callback time
        // to arrive before heard is checked.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(heard.firstOrNull())
    }

    @Test
    fun showAchievementsListsThePlayersProgress() {
        sdk.signIn("ach-show")
        TapTapAchievement.increment("ten_wins", 3)
        // The increment's answer is consumed, so the list that opens next reflects 3 of 10 steps.
        next()
        TapTapAchievement.showAchievements()
        // Only an alert dialog that has a list view is accepted, which skips the earlier sign-in
        // dialog.
        val dialog: AlertDialog = awaitMain { ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.listView != null } }
        assertEquals(listOf("○ First win  0/1", "○ Ten wins  3/10"), shadowOf(dialog).items.map { it.toString() })
    }
}
