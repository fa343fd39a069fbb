/*
 * Drives the portrait messenger's invite page end to end under Robolectric. Three players sign in
 * and Alice, signed in last, is made a mutual friend of Bob and Dan. The activity opens on its
 * invite list, and a search narrows the list to Bob's row. An invite is sent from that row. The
 * assertions then read RelationState to check three things: only Bob's chat with Alice received a
 * game_invite, the invite carries the typed text, and the activity finishes afterwards.
 */
package com.taptap.sdk.relation.internal.ui.portrait.invitelist

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.SignedInSdk
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.ui.portrait.PortraitMessenger
import com.taptap.sdk.relation.internal.ui.portrait.PortraitMessenger.awaitUi
import com.taptap.sdk.relation.internal.ui.portrait.PortraitMessenger.row
import com.taptap.sdk.relation.internal.ui.portrait.PortraitMessengerActivity
import com.taptap.service.RelationState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PortraitInviteListFragmentTest {
    /**
     * JUnit builds a fresh test instance for each test method, so each test gets its own
     * SignedInSdk.
     */
    private val sdk = SignedInSdk()

    @Test
    fun aFriendFoundBySearchIsInvitedToTheGame() {
        val bob = sdk.signIn("Invited Bob").unionId
        val dan = sdk.signIn("Other Dan").unionId
        val alice = sdk.signIn("Inviting Alice").unionId
        // Following in both directions makes each pair mutual friends, which is what puts them on
        // the invite list.
        for (friend in listOf(bob, dan)) {
            RelationState.follow(alice, friend)
            RelationState.follow(friend, alice)
        }
        // The 2 matches the two friends made just above, and the call runs before the activity
        // starts.
        PortraitMessenger.cacheFriends(2)

        // KEY_TARGET_PAGE 2 makes the activity show the invite list whose views are looked up
        // next.
        val intent = Intent(TapTapKit.context, PortraitMessengerActivity::class.java).putExtra("KEY_TARGET_PAGE", 2)
        val activity = PortraitMessenger.start(intent)
        val list = activity.requireViewById<RecyclerView>(R.id.portrait_invite_list_rv)
        // Seeing Dan's row proves the unfiltered list has loaded, so the search below filters real
        // rows rather than an empty list.
        awaitUi { row(list, R.id.portrait_invite_list_name, "Other Dan") }

        val search = activity.requireViewById<View>(R.id.portrait_invite_search_widget).requireViewById<EditText>(R.id.search_edit)
        search.requestFocus()
        // The lowercase query "bob" matches only "Invited Bob", so name matching here ignores
        // case.
        search.setText("bob")
        // awaitUi keeps polling until its block returns non-null; takeIf turns a false check into
        // null, so the wait ends only when exactly one row is left.
        awaitUi { list.childCount.takeIf { it == 1 } }
        row(list, R.id.portrait_invite_list_name, "Invited Bob")!!.performClick()
        activity.requireViewById<EditText>(R.id.portrait_invite_send_edit).setText("来玩")
        activity.requireViewById<View>(R.id.portrait_invite_send_button).performClick()

        val invite = awaitUi { RelationState.chat(alice, bob).lastOrNull() }
        assertEquals("game_invite", invite.objType)
        assertEquals("来玩", invite.text)
        // Dan received nothing, so only the row picked after the search became a recipient.
        assertEquals(emptyList<Any>(), RelationState.chat(alice, dan))
        awaitUi { activity.isFinishing.takeIf { it } }
    }
}
