/*
 * Routes an incoming realtime chat message by comparing its thread id with the friend currently
 * being chatted with.
 */
package com.taptap.sdk.relation.internal.ui.landscape

import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.model.RealtimeChatMessage

internal class HandleRealtimeMessage(private val fragment: LandscapeMessengerFragment) {
    suspend operator fun invoke(message: RealtimeChatMessage) {
        // On a match the message is appended to the open chat; any other thread only notifies the
        // friends list.
        if (message.thread.threadId == TapRelationInternal.currentChattingFriend.user.sdkUserId) {
            fragment.binding.landscapeChatView.appendMessage(
                message.message
            )
        } else {
            fragment.binding.landscapeFriendsListView.onRealtimeMessageReceived(message.thread.threadId)
        }
    }
}
