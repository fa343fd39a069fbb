/*
 * Appends a batch of messages to the adapter and then collapses the open panel in the same way as
 * the single-message appender. Unlike that appender, it leaves the input text and the saved draft
 * untouched.
 */
package com.taptap.sdk.relation.internal.ui.portrait.chat

import android.util.Log
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.model.MessageItem

/**
 * 消息列表添加器
 */
private class MessageListAppender(private val fragment: PortraitChatFragment) {
    suspend operator fun invoke(messages: List<MessageItem>) {
        fragment.messageAdapter.appendMessageList(messages)
        val currentPanel = fragment.currentPanelType
        if (currentPanel == PortraitChatFragment.PanelType.EMOJI || currentPanel == PortraitChatFragment.PanelType.MORE_ACTIONS) {
            fragment.childFragmentManager.beginTransaction()
                .hide(fragment.emojiFragment)
                .hide(fragment.moreActionFragment)
                .commitAllowingStateLoss()
            fragment.binding.bottom.portraitChatEmojiIcon.setImageResource(R.drawable.inout_emoji_icon)
            fragment.currentPanelType = PortraitChatFragment.PanelType.NONE
            fragment.adjustInputActionContainerHeight(false)
            // The quick-message list is hidden rather than shown, even though no panel stays open.
            // The debug log records which panel was closed.
            fragment.binding.bottom.portraitChatQuickMessageRv.gone()
            Log.d(
                "PortraitChatFragment", "发送消息列表后，隐藏面板但不显示quickmessage - 之前的面板类型: $currentPanel"
            )
        } else {
            // When neither the emoji panel nor the more-actions panel is open,
            // resetActionContainer handles the reset instead.
            fragment.resetActionContainer()
        }
    }
}

internal fun appendMessageListCollector(fragment: PortraitChatFragment): suspend (List<MessageItem>) -> Unit =
    MessageListAppender(fragment)::invoke
