/*
 * Passes the messages of a history page to the landscape chat view.
 */
package com.taptap.sdk.relation.internal.ui.landscape

import com.taptap.sdk.relation.internal.model.ChatMessageList

internal class AppendHistoryMessages(private val fragment: LandscapeMessengerFragment) {
    suspend operator fun invoke(list: ChatMessageList) {
        // The second argument is true only when prevPage is non-empty, and false otherwise.
        fragment.binding.landscapeChatView.appendHistoryMessageList(
            list.list,
            list.prevPage.isNotEmpty()
        )
    }
}
