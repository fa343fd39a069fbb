/*
 * Replaces the adapter's messages with the loaded list and passes true when prevPage is non-empty.
 */
package com.taptap.sdk.relation.internal.ui.portrait.chat

import com.taptap.sdk.relation.internal.model.ChatMessageList

/**
 * 消息列表更新器
 */
private class MessageListUpdater(private val fragment: PortraitChatFragment) {
    suspend operator fun invoke(chatMessageList: ChatMessageList) {
        fragment.messageAdapter.setMessageList(
            chatMessageList.list, chatMessageList.prevPage.isNotEmpty()
        )
    }
}

internal fun chatMessageListCollector(fragment: PortraitChatFragment): suspend (ChatMessageList) -> Unit =
    MessageListUpdater(fragment)::invoke
