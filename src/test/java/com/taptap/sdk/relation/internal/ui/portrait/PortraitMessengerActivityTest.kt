/*
 * Runs the portrait messenger activity. The tests check that a tap on the friends list opens the
 * chat, that a friend added while the list is open joins it through a pushed command, and that a
 * recreated activity holds one init_page fragment. Each test seeds friendships in RelationState
 * and waits for the friends cache with PortraitMessenger.cacheFriends. It then opens the activity
 * through TapRelationInternal.startMessenger and PortraitMessenger.start, which builds whatever
 * activity the opener asked for.
 */
package com.taptap.sdk.relation.internal.ui.portrait

import androidx.recyclerview.widget.RecyclerView
import android.os.Looper
import android.widget.TextView
import com.taptap.sdk.SignedInSdk
import com.taptap.sdk.bifrost.internal.cmd.BizServiceCmd
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.ui.portrait.PortraitMessenger.awaitUi
import com.taptap.sdk.relation.internal.ui.portrait.PortraitMessenger.row
import com.taptap.service.BifrostRoutes
import com.taptap.service.RelationState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PortraitMessengerActivityTest {
    private val sdk = SignedInSdk()

    @Test
    fun theMessengerListsTheFriendsAndATapOpensTheChat() {
        // Alice signs in last, so she is the player whose messenger opens. The mutual follows make
        // Bob her one friend, which matches cacheFriends(1).
        val bob = sdk.signIn("Listed Bob").unionId
        val alice = sdk.signIn("Listing Alice").unionId
        RelationState.follow(alice, bob)
        RelationState.follow(bob, alice)
        PortraitMessenger.cacheFriends(1)

        TapRelationInternal.startMessenger()
        val activity = PortraitMessenger.start()

        val list = activity.requireViewById<RecyclerView>(R.id.portrait_friends_list_rv)
        val bobRow = awaitUi { row(list, R.id.portrait_friends_item_name, "Listed Bob") }
        bobRow.performClick()

        // A tap on the row adds the fragment tagged chat, and the tapped friend becomes
        // currentChattingFriend.
        awaitUi { activity.supportFragmentManager.findFragmentByTag("chat")?.view }
        assertEquals(bob, TapRelationInternal.currentChattingFriend.user.sdkUserId)
        assertEquals("Listed Bob", activity.requireViewById<TextView>(R.id.portrait_chat_friend_name).text.toString())
    }

    @Test
    fun aNewFriendJoinsTheListBesideTheOthers() {
        val bob = sdk.signIn("Kept Bob").unionId
        val carol = sdk.signIn("New Carol").unionId
        val alice = sdk.signIn("Befriended Alice").unionId
        RelationState.follow(alice, bob)
        RelationState.follow(bob, alice)
        PortraitMessenger.cacheFriends(1)
        TapRelationInternal.startMessenger()
        val list = PortraitMessenger.start().requireViewById<RecyclerView>(R.id.portrait_friends_list_rv)
        awaitUi { row(list, R.id.portrait_friends_item_name, "Kept Bob") }

        // Carol first becomes Alice's friend in the service. Then a new-friend command naming
        // Carol is pushed to Alice, and the open list must add Carol's row while keeping Bob's.
        RelationState.follow(alice, carol)
        RelationState.follow(carol, alice)
        BifrostRoutes.push(alice, BizServiceCmd.USER_SERVICE_CMD_NEW_FRIEND_RESPONSE.value, "{\"friend_user_id\":\"$carol\"}")
        awaitUi { row(list, R.id.portrait_friends_item_name, "New Carol") }
        assertNotNull(row(list, R.id.portrait_friends_item_name, "Kept Bob"))
    }

    @Test
    fun aRebuiltMessengerShowsItsFirstPageOnce() {
        sdk.signIn("Rebuilt Alice")
        // Waits until the cache holds this player's empty friends list, so no earlier player's
        // list is shown.
        PortraitMessenger.cacheFriends(0)
        TapRelationInternal.startMessenger()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // Built here instead of through PortraitMessenger.start so the test holds the controller
        // it needs to recreate the activity, and destroys the activity itself at the end.
        val screen = Robolectric.buildActivity(PortraitMessengerActivity::class.java, intent).setup()
        awaitUi { screen.get().supportFragmentManager.findFragmentByTag("init_page") }

        screen.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        // After recreate, the fragment manager restores init_page. A count of 1 fails if the
        // rebuilt activity adds another fragment beside the restored one.
        assertEquals(1, screen.get().supportFragmentManager.fragments.count { it.tag == "init_page" })
        screen.pause().stop().destroy()
    }
}
