/*
 * Sets the chat header name when an id-name pair's id matches the current chatting friend's
 * sdkUserId. Pairs for other ids are ignored.
 */
package com.taptap.sdk.relation.internal.ui.portrait.chat

import com.taptap.sdk.relation.internal.TapRelationInternal

/**
 * 聊天对象名称更新器
 */
private class ChattingFriendNameUpdater(private val fragment: PortraitChatFragment) {
    suspend operator fun invoke(idAndName: Pair<String, String>) {
        if (idAndName.first == TapRelationInternal.currentChattingFriend.user.sdkUserId) {
            // An empty name falls back to the friend's stored user name.
            fragment.binding.top.portraitChatFriendName.text = idAndName.second.ifEmpty {
                TapRelationInternal.currentChattingFriend.user.name
            }
        }
    }
}

internal fun setAliasCollector(fragment: PortraitChatFragment): suspend (Pair<String, String>) -> Unit =
    ChattingFriendNameUpdater(fragment)::invoke
