/*
 * Emits the given friend as the shared view model's current chatting friend, from a suspend
 * context.
 */
package com.taptap.sdk.relation.internal.ui.landscape

import com.taptap.sdk.relation.internal.model.FriendsListItem

internal suspend fun LandscapeMessengerFragment.emitChattingFriend(item: FriendsListItem) {
    activityViewModel.currentChattingFriend.emit(item)
}
