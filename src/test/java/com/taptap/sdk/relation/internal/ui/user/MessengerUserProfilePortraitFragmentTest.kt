/*
 * Exercises the portrait user card opened by TapRelationInternal.showUserCard and shown by
 * PortraitMessenger.start. The first test follows the shown player, then unfollows him through a
 * confirmation dialog. After each step it checks both RelationState.follows and the button label.
 * The second test makes the two players friends first. It then checks that the chat action starts
 * PortraitMessengerActivity, records the friend in TapRelationInternal.anchorFriendId and finishes
 * the card.
 */
package com.taptap.sdk.relation.internal.ui.user

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.taptap.sdk.SignedInSdk
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.ui.portrait.PortraitMessenger
import com.taptap.sdk.relation.internal.ui.portrait.PortraitMessenger.awaitUi
import com.taptap.sdk.relation.internal.ui.portrait.PortraitMessengerActivity
import com.taptap.service.RelationState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessengerUserProfilePortraitFragmentTest {
    private val sdk = SignedInSdk()

    /** The card of the player with this union id, opened by the SDK's opener. */
    private fun showCard(unionId: String): AppCompatActivity {
        TapRelationInternal.showUserCard(unionId)
        return PortraitMessenger.start()
    }

    @Test
    fun theCardFollowsAndUnfollowsTheUser() {
        val dave = sdk.signIn("Carded Dave").unionId
        val alice = sdk.signIn("Looking Alice").unionId
        val card = showCard(dave)

        val follow = card.requireViewById<TextView>(R.id.profile_follow_button)
        awaitUi { card.requireViewById<TextView>(R.id.profile_user_name).text.takeIf { it == "Carded Dave" } }
        // The button starts on its not-followed label, and the same label must come back after the
        // unfollow at the end.
        assertEquals("关注", follow.text.toString())
        follow.performClick()

        awaitUi { (alice to dave).takeIf { it in RelationState.follows } }
        awaitUi { follow.text.takeIf { it == "已关注" } }

        // A second click on a followed player does not unfollow at once; it opens a DialogFragment
        // whose confirm button must be pressed.
        follow.performClick()
        // The wait goes on while there is no DialogFragment yet, its dialog is null, or
        // btn_confirm is not found. Any missing step yields null, and the next poll tries again.
        val confirm = awaitUi {
            card.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().firstOrNull()
                ?.dialog?.findViewById<View>(R.id.btn_confirm)
        }
        confirm.performClick()
        awaitUi { (alice to dave).takeIf { it !in RelationState.follows } }
        awaitUi { follow.text.takeIf { it == "关注" } }
    }

    @Test
    fun theCardOfAFriendOpensTheChat() {
        val erin = sdk.signIn("Carded Erin").unionId
        val alice = sdk.signIn("Chatty Alice").unionId
        // Mutual follows make Erin a friend, which is the case in which the card offers the chat
        // action.
        RelationState.follow(alice, erin)
        RelationState.follow(erin, alice)
        val card = showCard(erin)

        val actions = card.requireViewById<View>(R.id.profile_user_action_container)
        // The action container turning visible shows that Erin's profile has loaded, so the chat
        // click acts on a bound card.
        awaitUi { actions.takeIf { it.visibility == View.VISIBLE } }
        card.requireViewById<View>(R.id.profile_chat_container).performClick()

        // nextStartedActivity takes the next intent that Robolectric recorded for the application,
        // which here is the one the chat click started.
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(PortraitMessengerActivity::class.java.name, started.component?.className)
        assertEquals(erin, TapRelationInternal.anchorFriendId)
        assertEquals(true, card.isFinishing)
    }
}
