/*
 * Reacts to the set-remark menu row, and only while the fragment is attached to an activity. It
 * closes the settings popup, records a click event for the current chatting friend, and shows an
 * InputDialog created with argument 4 under the tag set_alias_dialog.
 */
package com.taptap.sdk.relation.internal.ui.portrait.chat

import android.view.View
import com.taptap.sdk.relation.internal.RelationTracker
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.ui.input.InputDialog

private class SetAliasClickListener(private val fragment: PortraitChatFragment):
    (View) -> Unit {
    override fun invoke(it: View) {
        fragment.activity?.let {
            fragment.popupWindow?.dismiss()
            RelationTracker.click(
                "message_detail",
                "message_obj_settings_item",
                mutableMapOf(
                    "message_obj_type" to "userMsg",
                    "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId
                ),
                mutableMapOf(
                    "item_key" to "set_remark"
                )
            )
            InputDialog.newInstance(4)
                .show(it.supportFragmentManager, "set_alias_dialog")
        }
    }
}

internal fun remarkCallback(fragment: PortraitChatFragment): (View) -> Unit = SetAliasClickListener(fragment)
