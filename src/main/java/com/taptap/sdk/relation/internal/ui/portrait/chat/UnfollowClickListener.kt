/*
 * Handles the unfollow menu row. It records the click, closes the settings popup and shows a
 * confirmation dialog 300 dp wide that carries the friend's id and page name as extras. When
 * confirmed, the dialog's delegate asks the activity view model to unfollow that friend.
 */
package com.taptap.sdk.relation.internal.ui.portrait.chat

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.taptap.sdk.components.androidx.dialog.CommonDialogFragment
import com.taptap.sdk.kit.internal.utils.dp
import com.taptap.sdk.relation.internal.RelationTracker
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.ui.widgets.dialog.UnfollowDelegate

private class UnfollowClickListener(private val fragment: PortraitChatFragment) : (View) -> Unit {
    override fun invoke(it: View) {
        RelationTracker.click(
            "message_detail",
            "message_obj_settings_item",
            mutableMapOf(
                "message_obj_type" to "userMsg",
                "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId
            ),
            mutableMapOf(
                "item_key" to "not_follow"
            )
        )
        fragment.popupWindow?.dismiss()
        // The as? cast gives null when the context is not an AppCompatActivity, and that null
        // manager goes to the builder unchanged.
        val activity = fragment.context as? AppCompatActivity
        CommonDialogFragment.Builder(activity?.supportFragmentManager)
            .setDelegate(
                UnfollowDelegate({
                    // This runs only from the dialog's callback, so it reads the current chatting
                    // friend at confirmation time rather than at click time.
                    fragment.activityViewModel.unfollowUser(
                        TapRelationInternal.currentChattingFriend.user.sdkUserId,
                        "message_detail"
                    )
                })
            )
            .putExtras(
                "user_follow_dialog_user_id",
                TapRelationInternal.currentChattingFriend.user.sdkUserId
            )
            .putExtras("user_follow_dialog_page", "message_detail")
            .setWidth(300.dp.toInt())
            .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .build().show()
    }
}

internal fun unfollowCallback(fragment: PortraitChatFragment): (View) -> Unit = UnfollowClickListener(fragment)
