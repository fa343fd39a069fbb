/*
 * Receives the realtime pushes of the messenger: a chat message, a mute change, a new friend and a
 * message sent from another device.
 */
package com.taptap.sdk.relation.internal

import com.taptap.sdk.relation.internal.model.RealtimeChatMessage
import com.taptap.sdk.relation.internal.model.RealtimeMuteMessage
import com.taptap.sdk.relation.internal.model.RealtimeNewFriendMessage
import com.taptap.sdk.relation.internal.model.RealtimeSendMessage

interface RealtimeMessageCallback {
    suspend fun onRealtimeChatMessageReceived(message: RealtimeChatMessage)

    suspend fun onRealtimeMuteMessageReceived(message: RealtimeMuteMessage)

    suspend fun onRealtimeNewFriendMessageReceived(message: RealtimeNewFriendMessage)

    suspend fun onRealtimeSendMessageReceived(message: RealtimeSendMessage)
}
