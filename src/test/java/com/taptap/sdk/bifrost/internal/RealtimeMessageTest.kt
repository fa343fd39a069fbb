/*
 * Checks that signing in connects realtime messaging, so a chat pushed for the account's union id
 * reaches a registered RealtimeMessageCallback. A second test checks that after a reconnect with a
 * refused token, a later push still arrives. The messenger keeps only chat messages and ignores
 * the other three kinds. Each test unregisters it and disconnects the IMManager singleton in
 * finally, so no connection carries into another test.
 */
package com.taptap.sdk.bifrost.internal

import com.taptap.sdk.SignedInSdk
import com.taptap.sdk.SignedInSdk.Companion.awaitMain
import com.taptap.sdk.bifrost.internal.cmd.BizServiceCmd
import com.taptap.sdk.relation.internal.RealtimeMessageCallback
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.model.RealtimeChatMessage
import com.taptap.sdk.relation.internal.model.RealtimeMuteMessage
import com.taptap.sdk.relation.internal.model.RealtimeNewFriendMessage
import com.taptap.sdk.relation.internal.model.RealtimeSendMessage
import com.taptap.service.BifrostRoutes
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RealtimeMessageTest {
    /**
     * A copy-on-write list, because the suspend callbacks may add to it from a thread other than
     * the one awaiting.
     */
    private val chats = CopyOnWriteArrayList<RealtimeChatMessage>()

    private val messenger = object : RealtimeMessageCallback {
        override suspend fun onRealtimeChatMessageReceived(message: RealtimeChatMessage) {
            chats += message
        }

        override suspend fun onRealtimeMuteMessageReceived(message: RealtimeMuteMessage) {}

        override suspend fun onRealtimeNewFriendMessageReceived(message: RealtimeNewFriendMessage) {}

        override suspend fun onRealtimeSendMessageReceived(message: RealtimeSendMessage) {}
    }

    @Test
    fun signInConnectsAndAChatMessageReachesTheMessenger() {
        val sdk = SignedInSdk()
        // Registered before sign-in, so the callback is in place once the connection opens.
        TapRelationInternal.registerRealtimeMessageCallback(messenger)
        try {
            val account = sdk.signIn("Dora")
            // The push is addressed by unionId with the new-message command; the test reads back
            // the summary from the JSON body.
            BifrostRoutes.push(
                account.unionId,
                BizServiceCmd.CHAT_SERVICE_CMD_NEW_MESSAGE.value,
                """{"thread":{},"message":{"message_id":"m1","summary":"hello"},"is_reload_required":false}""",
            )
            assertEquals("hello", awaitMain { chats.firstOrNull() }.message.summary)
        } finally {
            TapRelationInternal.unregisterRealtimeMessageCallback(messenger)
            IMManager.getInstance().disconnect()
        }
    }

    @Test
    fun aRefusedTokenIsReplacedAndTheConnectionComesBack() {
        val sdk = SignedInSdk()
        TapRelationInternal.registerRealtimeMessageCallback(messenger)
        try {
            val account = sdk.signIn("Finn")
            BifrostRoutes.push(account.unionId, BizServiceCmd.CHAT_SERVICE_CMD_NEW_MESSAGE.value, chat("first"))
            // The first message proves the connection is up before the bad token is tried;
            // clearing the list lets the next await see only the later message.
            awaitMain { chats.firstOrNull() }
            chats.clear()

            // This reconnects with a token the service refuses; the test expects the client to
            // recover and the next push to arrive.
            IMManager.getInstance().connect("taptap.im", "${sdk.baseUrl}im", "not-a-token")
            BifrostRoutes.push(account.unionId, BizServiceCmd.CHAT_SERVICE_CMD_NEW_MESSAGE.value, chat("again"))
            assertEquals("again", awaitMain { chats.firstOrNull() }.message.summary)
        } finally {
            TapRelationInternal.unregisterRealtimeMessageCallback(messenger)
            IMManager.getInstance().disconnect()
        }
    }

    /**
     * A minimal push body whose message holds only a summary.
     */
    private fun chat(text: String) = """{"thread":{},"message":{"summary":"$text"}}"""
}
