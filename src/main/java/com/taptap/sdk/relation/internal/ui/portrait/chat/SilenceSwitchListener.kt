/*
 * Reacts to the mute switch in the chat settings popup. It logs the click with the friend's
 * current isMute state written as on or off. It then asks the activity view model to set mute to
 * the new checked value for that friend.
 */
package com.taptap.sdk.relation.internal.ui.portrait.chat

import com.taptap.sdk.relation.internal.RelationTracker
import com.taptap.sdk.relation.internal.TapRelationInternal

private class SilenceSwitchListener(private val fragment: PortraitChatFragment): (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        RelationTracker.click(
            "message_detail",
            "message_obj_settings_silence_switch",
            mutableMapOf(
                "message_obj_type" to "userMsg",
                "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId
            ),
            mutableMapOf(
                "item_status" to if (TapRelationInternal.currentChattingFriend.messageInboxInfo.isMute) "on" else "off"
            )
        )
        fragment.activityViewModel.setMute(TapRelationInternal.currentChattingFriend.user.sdkUserId, checked)
    }
}

internal fun muteCallback(fragment: PortraitChatFragment): (Boolean) -> Unit = SilenceSwitchListener(fragment)
