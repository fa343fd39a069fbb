/*
 * Reacts to an updated follow item: once it reports not following, a confirmation toast is shown
 * and the chat screen is closed.
 */
package com.taptap.sdk.relation.internal.ui.portrait.chat

import com.taptap.sdk.kit.internal.extensions.showToast
import com.taptap.sdk.relation.internal.model.FriendsFollowItem

internal class FollowStateObserver(private val fragment: PortraitChatFragment) {

    suspend operator fun invoke(item: FriendsFollowItem) {
        if (!item.following) {
            showToast("取消关注成功")
            // The null-checked chain skips the pop when the fragment has no activity.
            fragment.activity?.supportFragmentManager?.popBackStack()
        }
    }
}

internal fun unfollowResultCollector(fragment: PortraitChatFragment): suspend (FriendsFollowItem) -> Unit =
    FollowStateObserver(fragment)::invoke
