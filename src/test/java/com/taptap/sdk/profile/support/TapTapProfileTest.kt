/*
 * Robolectric tests of TapTapProfile.showProfile and the card activity it starts. showProfile
 * checks that the intent carries FLAG_ACTIVITY_NEW_TASK, builds UserProfileActivity from it and
 * waits until the username view exists; followFromCard also clicks follow and waits until the
 * invite option appears. Because sdk.signIn switches the current player, the tests alternate
 * sign-ins to view one player's card from another's account, to set up mutual follows, or to open
 * the card of an unknown open id.
 */
package com.taptap.sdk.profile.support

import android.app.Activity
import android.app.DialogFragment
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.taptap.sdk.SignedInSdk
import com.taptap.sdk.SignedInSdk.Companion.awaitMain
import com.taptap.sdk.profile.support.internal.ui.UserProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TapTapProfileTest {
    private val sdk = SignedInSdk()
    private val app = RuntimeEnvironment.getApplication()

    /** Opens the card as the public call does, and waits until the service's data is shown. */
    private fun showProfile(openId: String): Activity {
        TapTapProfile.showProfile(openId)
        val intent: Intent = shadowOf(app).nextStartedActivity
        // The intent is started from the application context rather than from an activity, and
        // Android needs the new-task flag for that.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        val activity = Robolectric.buildActivity(UserProfileActivity::class.java, intent).setup().get()
        awaitMain { activity.findViewById<TextView?>(R.id.item_user_profile_header_username) }
        return activity
    }

    private fun followFromCard(openId: String) {
        val card = showProfile(openId)
        card.findViewById<View>(R.id.item_user_profile_follow_btn).performClick()
        // Returns once the invite option has appeared after the follow.
        awaitMain { card.findViewById<View?>(R.id.profile_invite_container) }
    }

    /**
     * Throws if the view is missing, unlike the nullable lookups that are passed to awaitMain.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun showsTheCardThenFollowsAndUnfollows() {
        val bob = sdk.signIn("Bob")
        // On Bob's own card the follow button reads 关闭, not 关注.
        assertEquals("关闭", showProfile(bob.openId).text(R.id.item_user_profile_follow_btn))

        sdk.signIn("Alice")
        val card = showProfile(bob.openId)
        assertEquals("Bob", card.text(R.id.item_user_profile_header_username))
        // Viewed by Alice, Bob's card shows his name and a button that reads 关注.
        assertEquals("关注", card.text(R.id.item_user_profile_follow_btn))

        card.findViewById<View>(R.id.item_user_profile_follow_btn).performClick()
        // Follow, then the unfollow option, then confirm in the CommonDialogFragment it opens,
        // found by tag on the platform fragment manager.
        awaitMain { card.findViewById<View?>(R.id.profile_unfollow_container) }!!.performClick()
        awaitMain { card.fragmentManager.findFragmentByTag("CommonDialogFragment") as DialogFragment? }
            .dialog!!.findViewById<View>(R.id.btn_confirm).performClick()
        // The button reads 关注 again once the unfollow is confirmed.
        awaitMain { card.findViewById<TextView?>(R.id.item_user_profile_follow_btn)?.text?.takeIf { it == "关注" } }
    }

    @Test
    fun invitesAndChatsFromAFriendsCard() {
        val bea = sdk.signIn("Bea")
        // Bea's card is shown once while Bea is signed in, before Ann and Bea follow each other.
        showProfile(bea.openId)
        val ann = sdk.signIn("Ann")
        // Ann follows Bea, then Bea follows Ann, so the two follow each other when Ann views Bea's
        // card.
        followFromCard(bea.openId)
        sdk.signIn("Bea")
        followFromCard(ann.openId)
        sdk.signIn("Ann")
        val card = showProfile(bea.openId)

        card.findViewById<View>(R.id.profile_chat_container).performClick()
        // Chat starts an activity whose class name ends with MessengerActivity.
        assertTrue(shadowOf(app).nextStartedActivity.component!!.className.endsWith("MessengerActivity"))

        card.findViewById<View>(R.id.profile_invite_container).performClick()
        // Invite finishes the card at once, and the toast 邀请成功 follows later.
        assertTrue(card.isFinishing)
        awaitMain { ShadowToast.getTextOfLatestToast()?.takeIf { it == "邀请成功" } }
    }

    @Test
    fun closesWhenTheUserIsUnknown() {
        sdk.signIn("Carol")
        // No player has this open id, and the card finishes by itself after it starts.
        TapTapProfile.showProfile("nobody")
        val activity = Robolectric.buildActivity(UserProfileActivity::class.java, shadowOf(app).nextStartedActivity)
            .setup().get()
        awaitMain { activity.isFinishing.takeIf { it } }
    }
}
