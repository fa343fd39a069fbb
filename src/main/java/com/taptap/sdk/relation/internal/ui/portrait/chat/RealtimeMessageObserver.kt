/*
 * Forwards realtime chat messages into the open conversation, ignoring messages that belong to
 * other chats.
 */
package com.taptap.sdk.relation.internal.ui.portrait.chat

import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.model.RealtimeChatMessage

internal class RealtimeMessageObserver(private val fragment: PortraitChatFragment) {

    suspend operator fun invoke(message: RealtimeChatMessage) {
        // Only a thread whose threadId equals the current friend's sdkUserId reaches the adapter;
        // all other threads are dropped.
        if (message.thread.threadId == TapRelationInternal.currentChattingFriend.user.sdkUserId)
            fragment.messageAdapter.appendMessage(message.message)
    }
}

internal fun realtimeReceivedMessageCollector(fragment: PortraitChatFragment): suspend (RealtimeChatMessage) -> Unit =
    RealtimeMessageObserver(fragment)::invoke
