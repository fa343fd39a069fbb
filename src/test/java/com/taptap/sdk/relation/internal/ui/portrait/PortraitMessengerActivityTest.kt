package com.taptap.sdk.relation.internal.ui.portrait

import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import com.taptap.sdk.SignedInSdk
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.ui.portrait.PortraitMessenger.awaitUi
import com.taptap.sdk.relation.internal.ui.portrait.PortraitMessenger.row
import com.taptap.service.RelationState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PortraitMessengerActivityTest {
    private val sdk = SignedInSdk()

    @Test
    fun theMessengerListsTheFriendsAndATapOpensTheChat() {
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

        awaitUi { activity.supportFragmentManager.findFragmentByTag("chat")?.view }
        assertEquals(bob, TapRelationInternal.currentChattingFriend.user.sdkUserId)
        assertEquals("Listed Bob", activity.requireViewById<TextView>(R.id.portrait_chat_friend_name).text.toString())
    }
}
