/*
 * Forwards an ActivityLabel to the fragment's updateActivityStatus from a suspending call and adds
 * no logic of its own.
 */
package com.taptap.sdk.relation.internal.ui.portrait.chat

import com.taptap.sdk.relation.internal.model.ActivityLabel

/**
 * 活动标签更新器
 */
private class ActivityLabelUpdater(private val fragment: PortraitChatFragment) {
    suspend operator fun invoke(label: ActivityLabel) {
        fragment.updateActivityStatus(label)
    }
}

internal fun chattingFriendActivityStatusCollector(fragment: PortraitChatFragment): suspend (ActivityLabel) -> Unit =
    ActivityLabelUpdater(fragment)::invoke
