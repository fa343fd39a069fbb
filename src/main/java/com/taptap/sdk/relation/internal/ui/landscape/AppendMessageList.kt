/*
 * Callable wrapper that forwards a whole list of message items to the landscape chat view in one
 * call.
 */
package com.taptap.sdk.relation.internal.ui.landscape

import com.taptap.sdk.relation.internal.model.MessageItem

internal class AppendMessageList(private val fragment: LandscapeMessengerFragment){
    suspend operator fun invoke(list: List<MessageItem>) {
        fragment.binding.landscapeChatView.appendMessageList(list)
    }
}
