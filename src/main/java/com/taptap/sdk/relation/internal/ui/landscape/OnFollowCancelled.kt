/*
 * When the item is no longer followed, shows a toast and clears the friends-list selection if that
 * user was selected.
 */
package com.taptap.sdk.relation.internal.ui.landscape

import com.taptap.sdk.kit.internal.extensions.showToast
import com.taptap.sdk.relation.internal.model.FriendsFollowItem

internal fun LandscapeMessengerFragment.onFollowCancelled(it: FriendsFollowItem) {
    if (!it.following) {
        showToast("取消关注成功")
        if (it.sdkUserId == binding.landscapeFriendsListView.selectedFriend?.user?.sdkUserId) {
            binding.landscapeFriendsListView.resetSelect()
        }
    }
}
