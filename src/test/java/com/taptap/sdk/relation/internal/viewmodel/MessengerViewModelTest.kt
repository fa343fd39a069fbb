/*
 * Tests MessengerViewModel's message sending, chat history paging, follow and unfollow, and mute
 * and notification settings. Results are read from the view model's flows, from a registered
 * MessageSendStateCallback, from MessengerDataStore and from RelationState. Each test first runs
 * signInWithFriends, which waits until the data store holds exactly the requested friends. Flows
 * are gathered with record before the view model is driven, and awaitMain polls the gathered lists
 * until the expected item turns up.
 */
package com.taptap.sdk.relation.internal.viewmodel

import com.taptap.sdk.SignedInSdk
import com.taptap.sdk.SignedInSdk.Companion.awaitMain
import com.taptap.sdk.relation.internal.MessageSendStateCallback
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.datastore.MessengerDataStore
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.service.RelationState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MessengerViewModelTest {
    private val sdk = SignedInSdk()
    private val viewModel = MessengerViewModel()

    /**
     * Dispatchers.Unconfined runs the collector in the calling thread up to its first suspension.
     * The subscription is therefore in place when record returns, before the test triggers the
     * view model, so emissions made right after are not missed.
     */
    private fun <T> Flow<T>.record(): MutableList<T> {
        val got = mutableListOf<T>()
        CoroutineScope(Dispatchers.Unconfined).launch { collect { got.add(it) } }
        return got
    }

    /** Signs name in, with friends of the given ids, and loads them into the data store. */
    private fun signInWithFriends(name: String, vararg friends: String): String {
        val me = sdk.signIn(name).unionId
        for (friend in friends) {
            // The display name of each friend becomes "Friend " followed by its id, for example
            // "Friend text-a".
            RelationState.addPlayer(friend, "Friend $friend")
            RelationState.follow(me, friend)
            RelationState.follow(friend, me)
        }
        // The fetch completes asynchronously, so its result is waited for on the next line.
        MessengerDataStore.fetchFriendsList()
        // An earlier test's list may hold as many friends, so the ids tell this fetch has landed.
        awaitMain { MessengerDataStore.getFriendsList().takeIf { list -> list.map { it.user.sdkUserId }.toSet() == friends.toSet() } }
        return me
    }

    @Test
    fun sendTextEchoesItThenReportsTheServersMessage() {
        val me = signInWithFriends("Text Sender", "text-a", "text-b")
        // The echo flow is recorded before sendMessage so that the immediate local echo is caught.
        val echoes = viewModel.appendMessage.record()
        val results = mutableListOf<MessageItem>()
        TapRelationInternal.registerMessageStateCallback(object : MessageSendStateCallback {
            override fun onSendMessageResult(success: Boolean, message: MessageItem, sendState: Int) {
                // Only successful reports with sendState 2 are kept. The local echo asserted below
                // carries sendState 1, so the number tells the two stages apart.
                if (success && sendState == 2) results.add(message)
            }
        })

        viewModel.sendMessage("text-b", "send-1", "hello")

        val sent = awaitMain { results.firstOrNull() }
        // single also asserts that exactly one echo was emitted for the one send.
        assertEquals(1, echoes.single().sendParams.sendState)
        assertTrue(echoes.single().isSender)
        assertEquals("send-1", sent.sendMessageId)
        assertEquals(me, sent.sender.id)
        // After the send, the friend just messaged is first in the friends list, and its inbox
        // summary is the sent text.
        val top = MessengerDataStore.getFriendsList().first()
        assertEquals("text-b", top.user.sdkUserId)
        assertEquals("hello", top.messageInboxInfo.summary)
    }

    @Test
    fun chatHistoryComesNewestPageFirstThenPagesBack() {
        val me = signInWithFriends("History Reader", "history-a")
        // Twelve messages are stored, with ids h0 to h11 and texts "message 0" to "message 11", in
        // sending order.
        repeat(12) { RelationState.send(me, "history-a", "h$it", "message $it", "", JsonObject(emptyMap()), "") }
        val firstPages = viewModel.chatMessageList.record()
        val olderPages = viewModel.appendHistoryMessageList.record()

        viewModel.fetchChatMessageList("history-a")
        val first = awaitMain { firstPages.firstOrNull() }
        // The first page's prevPage is passed back as the cursor, which makes the view model emit
        // on appendHistoryMessageList instead of chatMessageList.
        viewModel.fetchChatMessageList("history-a", first.prevPage)
        val older = awaitMain { olderPages.firstOrNull() }

        // Worked example: of 12 messages the first page holds the newest 10 (texts 2 to 11) in
        // ascending order. The older page holds the remaining two, and its empty prevPage shows
        // that nothing older is left.
        assertEquals((2..11).map { "message $it" }, first.list.map { it.contents.text })
        assertEquals(listOf("message 0", "message 1"), older.list.map { it.contents.text })
        assertEquals("", older.prevPage)
    }

    @Test
    fun followAndUnfollowReachTheServiceAndTheFriendsList() {
        val me = signInWithFriends("Follower", "follow-friend")
        RelationState.addPlayer("follow-new", "New")
        val followed = viewModel.followResult.record()
        val unfollowed = viewModel.unfollowResult.record()

        // Both calls are issued back to back, and each result is then read from its own flow.
        viewModel.followUser("follow-new", "user_card")
        viewModel.unfollowUser("follow-friend", "message_detail")

        assertTrue(awaitMain { followed.firstOrNull() }.following)
        assertFalse(awaitMain { unfollowed.firstOrNull() }.following)
        assertTrue((me to "follow-new") in RelationState.follows)
        // Unfollowing ends the friendship even though follow-friend still follows me, since
        // friends need follows both ways.
        assertFalse(RelationState.isFriend(me, "follow-friend"))
        // The list must end up empty. follow-friend was the only friend, and follow-new is
        // followed one way only, so it does not become a friend.
        awaitMain { MessengerDataStore.getFriendsList().takeIf { it.isEmpty() } }
    }

    @Test
    fun muteAndNotificationSettingReachTheService() {
        val me = signInWithFriends("Muter", "mute-friend")

        viewModel.setMute("mute-friend", true)
        viewModel.setNotificationSetting(false)

        // The setting is false once applied; takeIf hands back false, which is non-null, so the
        // wait ends there.
        awaitMain { RelationState.bannerNotice[me]?.takeIf { !it } }
        awaitMain { (me to "mute-friend").takeIf { it in RelationState.mutes } }
        // The friends list is fetched again so that the store picks up the mute flag for the
        // single friend.
        MessengerDataStore.fetchFriendsList()
        awaitMain { MessengerDataStore.getFriendsList().singleOrNull()?.takeIf { it.messageInboxInfo.isMute } }
    }
}
