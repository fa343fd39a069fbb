/*
 * Provides the content for a confirm-or-cancel dialog and reports user activity on it. Each bind
 * submits one view event, and each button then submits its own click event, runs the caller's
 * callback and dismisses the dialog. All three events read the page and user id from the args
 * Bundle under the companion's keys.
 */
package com.taptap.sdk.relation.internal.ui.widgets.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.taptap.sdk.components.support.dialog.AbstractDelegate
import com.taptap.sdk.components.support.dialog.CommonDialog
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.track.UnfollowDialogCancelBtnClickEvent
import com.taptap.sdk.relation.internal.track.UnfollowDialogConfirmBtnClickEvent
import com.taptap.sdk.relation.internal.track.UnfollowDialogExposeEvent

internal class UnfollowDelegate(
    val onConfirmClick: () -> Unit = {},
    val onCancelClick: () -> Unit = {}
) : AbstractDelegate() {

    override fun onCreateViewHolder(holder: CommonDialog.ViewHolder) {
    }

    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.com_taptap_sdk_friends_unfollow_dialog, null)
    }

    // A missing key falls back to an empty string, so the event is still submitted, only without
    // that page or user id.
    private fun exposeEvent(args: Bundle) {
        UnfollowDialogExposeEvent.Builder()
            .action("view")
            .page(args.getString(USER_FOLLOW_DIALOG_PAGE, ""))
            .objectType("not_follow_dialog")
            .putExtras("follow_sdk_user_id", args.getString(USER_FOLLOW_DIALOG_USER_ID,""))
            .build()
            .submit()
    }

    private fun unfollowDialogCancelBtnClickEvent(args: Bundle) {
        UnfollowDialogCancelBtnClickEvent.Builder()
            .action("click")
            .page(args.getString(USER_FOLLOW_DIALOG_PAGE, ""))
            .objectType("not_follow_dialog_cancel")
            .putExtras("follow_sdk_user_id", args.getString(USER_FOLLOW_DIALOG_USER_ID,""))
            .build()
            .submit()
    }

    private fun unfollowDialogConfirmBtnClickEvent(args: Bundle) {
        UnfollowDialogConfirmBtnClickEvent.Builder()
            .action("click")
            .page(args.getString(USER_FOLLOW_DIALOG_PAGE, ""))
            .objectType("not_follow_dialog_confirm")
            .putExtras("follow_sdk_user_id", args.getString(USER_FOLLOW_DIALOG_USER_ID,""))
            .build()
            .submit()
    }

    override fun onBindHolder(
        dialog: CommonDialog,
        holder: CommonDialog.ViewHolder,
        args: Bundle
    ) {
        // Submitted on every bind, before any click, so a dialog that binds again reports another
        // view.
        exposeEvent(args)
        holder.getView<View>(R.id.btn_confirm).setOnClickListener {
            // The click event is submitted before the callback runs, so it is recorded even if the
            // callback throws; dismiss comes last.
            unfollowDialogConfirmBtnClickEvent(args)
            onConfirmClick()
            dialog.dismiss()
        }
        holder.getView<View>(R.id.btn_cancel).setOnClickListener {
            unfollowDialogCancelBtnClickEvent(args)
            onCancelClick()
            dialog.dismiss()
        }
    }

    override fun onViewDestroyed() {
    }

    companion object {
        /**
         * Keys the tracking events read from args; values must be put under them for the events to
         * carry a page and user id.
         */
        const val USER_FOLLOW_DIALOG_PAGE = "user_follow_dialog_page"
        const val USER_FOLLOW_DIALOG_USER_ID = "user_follow_dialog_user_id"
    }

}
