/*
 * Handles a newly sent message. It appends the message to the adapter, clears the input box and
 * the saved draft, and then collapses the input area. If the emoji or more-actions panel is open,
 * both panels are hidden and the panel state is reset here. Otherwise resetActionContainer does
 * the reset.
 */
package com.taptap.sdk.relation.internal.ui.portrait.chat

import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.datastore.MessengerDataStore
import com.taptap.sdk.relation.internal.model.MessageItem

/**
 * 消息项添加器
 */
private class MessageItemAppender(private val fragment: PortraitChatFragment) {
    suspend operator fun invoke(item: MessageItem) {
        fragment.messageAdapter.appendMessage(item)
        fragment.binding.bottom.portraitChatInputEdit.text.clear()
        // Stores an empty draft for the current friend, matching the input box that was just
        // cleared.
        MessengerDataStore.setDraft(TapRelationInternal.currentChattingFriend.user.sdkUserId, "")

        val currentPanel = fragment.currentPanelType
        if (currentPanel == PortraitChatFragment.PanelType.EMOJI || currentPanel == PortraitChatFragment.PanelType.MORE_ACTIONS) {
            // Both panels are hidden whichever one was open. commitAllowingStateLoss lets this run
            // even after the fragment's state has been saved.
            fragment.childFragmentManager.beginTransaction()
                .hide(fragment.emojiFragment)
                .hide(fragment.moreActionFragment)
                .commitAllowingStateLoss()
            // Restores the emoji icon, since the emoji panel is now closed.
            fragment.binding.bottom.portraitChatEmojiIcon.setImageResource(R.drawable.inout_emoji_icon)
            fragment.currentPanelType = PortraitChatFragment.PanelType.NONE
            fragment.adjustInputActionContainerHeight(false)
            fragment.binding.bottom.portraitChatQuickMessageRv.gone()
        } else {
            fragment.resetActionContainer()
        }
    }
}

internal fun appendMessageCollector(fragment: PortraitChatFragment): suspend (MessageItem) -> Unit =
    MessageItemAppender(fragment)::invoke
