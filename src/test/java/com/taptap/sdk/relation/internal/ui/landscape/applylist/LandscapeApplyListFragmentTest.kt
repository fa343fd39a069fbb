/*
 * Checks the landscape apply list. A fan who follows the player shows up as a row, and tapping
 * that row's follow text makes the two friends in RelationState. The player is signed in again
 * after the fan, so the list opened by openApplyList belongs to the player. The test waits for the
 * row by its name and then for isFriend to turn true.
 */
package com.taptap.sdk.relation.internal.ui.landscape.applylist

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.SignedInSdk
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.ui.landscape.LandscapeMessenger
import com.taptap.sdk.relation.internal.ui.landscape.LandscapeMessenger.Companion.awaitUi
import com.taptap.service.RelationState
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "land")
class LandscapeApplyListFragmentTest {
    @Test
    fun theNewFansListShowsAFanAndFollowsBack() {
        val messenger = LandscapeMessenger(SignedInSdk(), "Friendly Bob")
        val fan = messenger.sdk.signIn("Fan Carol").unionId
        RelationState.follow(fan, messenger.me)
        // Signs in again under the name LandscapeMessenger gave the player, because the fan's
        // sign-in came after the player's.
        messenger.sdk.signIn("Friendly Bob's friend")
        val root = messenger.start { TapRelationInternal.openApplyList() }.window.decorView

        val list = root.requireViewById<RecyclerView>(R.id.landscape_apply_list_rv)
        // Searches only the attached children by the name shown. awaitUi retries until the fan's
        // row is bound.
        val row = awaitUi {
            (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull {
                it.requireViewById<TextView>(R.id.landscape_apply_list_name).text.toString() == "Fan Carol"
            }
        }
        row.requireViewById<TextView>(R.id.landscape_apply_list_follow_text).performClick()
        awaitUi { RelationState.isFriend(messenger.me, fan).takeIf { it } }
    }
}
