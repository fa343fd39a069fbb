/*
 * Feeds each collected page of chat history into the fragment's message adapter.
 */
package com.taptap.sdk.relation.internal.ui.portrait.chat

import com.taptap.sdk.relation.internal.model.ChatMessageList
import kotlinx.coroutines.flow.FlowCollector

internal class ChatHistoryCollector(private val fragment: PortraitChatFragment) :
    FlowCollector<ChatMessageList> {

    override suspend fun emit(value: ChatMessageList) {
        // The second argument is true only when value.prevPage is non-empty.
        fragment.messageAdapter.appendHistoryMessageList(value.list, value.prevPage.isNotEmpty())
    }
}

internal fun appendHistoryMessageListCollector(fragment: PortraitChatFragment): FlowCollector<ChatMessageList> =
    ChatHistoryCollector(fragment)
