/*
 * Robolectric test that a chat message and a follow sent while a player is signed out reach that
 * player at the next sign-in. await turns any callback-style RelationApi call into a direct result
 * and fails on onFail. Alice registers a realtime callback that records chat messages; Bob then
 * signs in, follows her, is followed back and sends a message. Alice signs in again, and the test
 * waits for the pushed message and for a positive follow count.
 */
package com.taptap.sdk.relation.internal

import com.taptap.sdk.SignedInSdk
import com.taptap.sdk.SignedInSdk.Companion.awaitMain
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.relation.internal.datastore.MessengerDataStore
import com.taptap.sdk.relation.internal.model.FriendsFollowItem
import com.taptap.sdk.relation.internal.model.RealtimeChatMessage
import com.taptap.sdk.relation.internal.model.RealtimeMuteMessage
import com.taptap.sdk.relation.internal.model.RealtimeNewFriendMessage
import com.taptap.sdk.relation.internal.model.RealtimeSendMessage
import com.taptap.sdk.relation.internal.model.SendMessageResult
import com.taptap.service.RelationState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TapRelationInternalTest {
    private val sdk = SignedInSdk()

    /**
     * call receives the callback and must invoke it; the value is read through awaitMain once
     * onSuccess has stored it.
     */
    private fun <T : Any> await(call: (TapTapCallback<T>) -> Unit): T {
        var answer: T? = null
        call(object : TapTapCallback<T> {
            override fun onSuccess(result: T) {
                answer = result
            }

            override fun onFail(exception: TapTapException) = throw exception
        })
        return awaitMain { answer }
    }

    @Test
    fun aMessageAndAFollowSentWhileAwayArePushedOnceThePlayerSignsIn() {
        val alice = sdk.signIn("Pushed Alice").unionId
        val received = mutableListOf<RealtimeChatMessage>()
        // Only chat messages are recorded; the other realtime kinds are ignored.
        TapRelationInternal.registerRealtimeMessageCallback(object : RealtimeMessageCallback {
            override suspend fun onRealtimeChatMessageReceived(message: RealtimeChatMessage) {
                received.add(message)
            }

            override suspend fun onRealtimeMuteMessageReceived(message: RealtimeMuteMessage) {}

            override suspend fun onRealtimeNewFriendMessageReceived(message: RealtimeNewFriendMessage) {}

            override suspend fun onRealtimeSendMessageReceived(message: RealtimeSendMessage) {}
        })
        val bob = sdk.signIn("Pushing Bob").unionId
        await<FriendsFollowItem> { RelationApi.followUser(alice, it) }
        // Alice's follow of Bob is set directly in RelationState, making the follow mutual before
        // Bob sends.
        RelationState.follow(alice, bob)
        await<SendMessageResult> { RelationApi.sendMessage(alice, "push-1", "ping", it) }

        // Signing Alice in again is what delivers the pending message and follow to her.
        sdk.signIn("Pushed Alice")

        val message = awaitMain { received.firstOrNull() }
        // The pushed message's thread id is Bob's union id, the sender's.
        assertEquals(bob, message.thread.threadId)
        assertEquals("ping", message.message.contents.text)
        awaitMain { MessengerDataStore.followCount.value.takeIf { it > 0 } }
    }
}
