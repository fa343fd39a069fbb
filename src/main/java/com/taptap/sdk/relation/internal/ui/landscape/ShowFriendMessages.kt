/*
 * Clears the chat view, requests the friend's messages through messageRequestCallback, then shows
 * the friend's details.
 */
package com.taptap.sdk.relation.internal.ui.landscape

import com.taptap.sdk.relation.internal.model.FriendsListItem

internal fun LandscapeMessengerFragment.showFriendMessages(it: FriendsListItem) {
    binding.landscapeChatView.clearMessage()
    activityViewModel.fetchChatMessageList(it.user.sdkUserId, callback = messageRequestCallback)
    binding.landscapeChatView.updateFriendInfo(it)
}
