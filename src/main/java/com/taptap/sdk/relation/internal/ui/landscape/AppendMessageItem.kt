/*
 * Callable wrapper that forwards one message item to the fragment's landscape chat view.
 */
package com.taptap.sdk.relation.internal.ui.landscape

import com.taptap.sdk.relation.internal.model.MessageItem

internal class AppendMessageItem(private val fragment: LandscapeMessengerFragment) {

    suspend operator fun invoke(item: MessageItem) {
        fragment.binding.landscapeChatView.appendMessage(item)
    }
}
