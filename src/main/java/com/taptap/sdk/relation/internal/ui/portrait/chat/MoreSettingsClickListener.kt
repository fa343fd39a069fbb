/*
 * Handles the more-settings row by closing the popup, logging a click, and then opening
 * TapRelationInternal.goTapNotificationUri through goTapTap.
 */
package com.taptap.sdk.relation.internal.ui.portrait.chat

import com.taptap.sdk.kit.internal.extensions.generateSessionId
import com.taptap.sdk.relation.internal.RelationTracker
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.extensions.goTapTap

private class MoreSettingsClickListener(private val fragment: PortraitChatFragment) : () -> Unit {
    override fun invoke() {
        fragment.popupWindow?.dismiss()
        // One session id is generated and shared by both the click event and the goTapTap call, so
        // the two can be matched.
        val sessionId = generateSessionId()
        RelationTracker.click(
            "message_detail",
            "message_obj_settings_more_settings",
            mutableMapOf(
                "message_obj_type" to "userMsg",
                "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId
            ),
            mutableMapOf(
                "session_id" to sessionId
            )
        )
        // The first parameter keeps its default value
        goTapTap(targetUri = TapRelationInternal.goTapNotificationUri, sessionId = sessionId)
    }
}

internal fun moreSettingsCallback(fragment: PortraitChatFragment): () -> Unit = MoreSettingsClickListener(fragment)
