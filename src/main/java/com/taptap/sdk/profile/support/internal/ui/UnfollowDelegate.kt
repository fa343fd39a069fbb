/*
 * Supplies the body of an unfollow confirmation dialog. It inflates the layout, logs a view event
 * when bound, and wires the confirm and cancel buttons. Each button logs its own click event, runs
 * its callback, then dismisses the dialog. All three events read the page and user id from the
 * same args Bundle, using the keys in the companion object.
 */
package com.taptap.sdk.profile.support.internal.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.taptap.sdk.components.support.dialog.AbstractDelegate
import com.taptap.sdk.components.support.dialog.CommonDialog
import com.taptap.sdk.profile.internal.track.event.DefaultTrackEvent
import com.taptap.sdk.profile.support.R

internal class UnfollowDelegate(
        val onConfirmClick: () -> Unit = { },
        val onCancelClick: () -> Unit = { }
) : AbstractDelegate() {

    override fun onBindHolder(
        dialog: CommonDialog,
        holder: CommonDialog.ViewHolder,
        args: Bundle
    ) {
        // Logged on every bind, before either button can be clicked.
        exposeEvent(args)
        holder.getView<View>(R.id.btn_confirm).setOnClickListener {
            unfollowDialogConfirmBtnClickEvent(args)
            // The click event is submitted first, then the callback runs, and the dialog is
            // dismissed only after the callback returns.
            onConfirmClick()
            dialog.dismiss()
        }
        holder.getView<View>(R.id.btn_cancel).setOnClickListener {
            unfollowDialogCancelBtnClickEvent(args)
            onCancelClick()
            dialog.dismiss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater): View {
        // With a null root, the layout's own root layout attributes are not applied at inflation
        // time.
        return inflater.inflate(R.layout.support_user_profile_unfollow_dialog, null)
    }

    override fun onCreateViewHolder(holder: CommonDialog.ViewHolder) {

    }

    override fun onViewDestroyed() {

    }

    private fun exposeEvent(args: Bundle) {
        // A missing page or user id is sent as an empty string rather than null. The two click
        // events below follow the same pattern, differing only in the object type.
        DefaultTrackEvent.Builder("view")
            .page(args.getString(USER_FOLLOW_DIALOG_PAGE, ""))
            .objectType("not_follow_dialog")
            .putExtras(
                "follow_sdk_user_id",
                args.getString(USER_FOLLOW_DIALOG_USER_ID, "")
            ).build()
            .submit()
    }

    private fun unfollowDialogCancelBtnClickEvent(args: Bundle) {
        DefaultTrackEvent.Builder("click")
            .page(args.getString(USER_FOLLOW_DIALOG_PAGE, ""))
            .objectType("not_follow_dialog_cancel")
            .putExtras(
                "follow_sdk_user_id",
                args.getString(USER_FOLLOW_DIALOG_USER_ID, "")
            ).build()
            .submit()
    }

    private fun unfollowDialogConfirmBtnClickEvent(args: Bundle) {
        DefaultTrackEvent.Builder("click")
            .page(args.getString(USER_FOLLOW_DIALOG_PAGE, ""))
            .objectType("not_follow_dialog_confirm")
            .putExtras(
                "follow_sdk_user_id",
                args.getString(USER_FOLLOW_DIALOG_USER_ID, "")
            ).build()
            .submit()
    }

    companion object {
        /**
         * These are the Bundle keys the caller fills for tracking. If a key is absent, the event
         * gets an empty string.
         */
        const val USER_FOLLOW_DIALOG_PAGE = "user_follow_dialog_page"
        const val USER_FOLLOW_DIALOG_USER_ID = "user_follow_dialog_user_id"
    }
}
