/*
 * Shows the list in the chat view, flagging whether a non-empty previous-page cursor exists.
 */
package com.taptap.sdk.relation.internal.ui.landscape

import com.taptap.sdk.relation.internal.model.ChatMessageList

internal fun LandscapeMessengerFragment.showChatMessages(it: ChatMessageList) {
    binding.landscapeChatView.setMessageList(it.list, it.prevPage.isNotEmpty())
}
