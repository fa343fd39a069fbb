/*
 * Delivers a realtime mute message to both the chat view and the friends list view, chat view
 * first.
 */
package com.taptap.sdk.relation.internal.ui.landscape

import com.taptap.sdk.relation.internal.model.RealtimeMuteMessage

internal class HandleRealtimeMute(private val fragment: LandscapeMessengerFragment){
    suspend operator fun invoke(message: RealtimeMuteMessage) {
        fragment.binding.landscapeChatView.onRealtimeMuteMessageReceived(message)
        fragment.binding.landscapeFriendsListView.onRealtimeMuteMessageReceived(message)
    }
}
