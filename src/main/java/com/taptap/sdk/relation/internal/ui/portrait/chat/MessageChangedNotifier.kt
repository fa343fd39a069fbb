/*
 * Tells the fragment's message adapter that only the item at position changed, passing a non-null
 * payload.
 */
package com.taptap.sdk.relation.internal.ui.portrait.chat

/**
 * 消息更新通知器
 * 仅通知该项改动（如发送状态变更）
 */
private class MessageChangedNotifier(
    private val fragment: PortraitChatFragment,
    private val position: Int
) {
    suspend operator fun invoke() {
        fragment.messageAdapter.notifyItemChanged(position, Unit)
    }
}

/** Rebinds the row at position once a send result has replaced it. */
internal fun onSendMessageResultOnMain(fragment: PortraitChatFragment, position: Int): suspend () -> Unit =
    MessageChangedNotifier(fragment, position)::invoke
