/*
 * Shows a confirmation dialog before a user is unfollowed. newInstance stores the user id and page
 * in the fragment arguments, and onViewCreated reads them back and wires up the cancel and confirm
 * buttons. onResume then reports an exposure event; it runs after onViewCreated, so the id and
 * page are already filled in. Confirm starts RelationLiteRepository.unfollowUser. On success the
 * dialog submits an unfollow event and dismisses itself. On failure it shows a toast and stays
 * open, so the user can retry or cancel.
 */
package com.taptap.sdk.relation.lite.internal.ui.widgets.dialog

import android.os.Bundle
import android.view.View
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.showToast
import com.taptap.sdk.kit.internal.extensions.toPx
import com.taptap.sdk.relation.lite.R
import com.taptap.sdk.relation.lite.internal.RelationLiteRepository
import com.taptap.sdk.relation.lite.internal.base.BaseMessengerDialogFragment
import com.taptap.sdk.relation.lite.internal.model.FriendsFollowItem
import com.taptap.sdk.relation.lite.internal.track.UnfollowDialogCancelBtnClickEvent
import com.taptap.sdk.relation.lite.internal.track.UnfollowDialogConfirmBtnClickEvent
import com.taptap.sdk.relation.lite.internal.track.UnfollowDialogExposeEvent
import com.taptap.sdk.relation.lite.internal.track.UnfollowEvent

class UnfollowConfirmDialog : BaseMessengerDialogFragment() {

    override fun getLayoutRes(): Int = R.layout.com_taptap_sdk_friends_unfollow_dialog

    private var userId: String = ""

    /**
     * Assigning this from outside has no lasting effect, because onViewCreated always overwrites
     * it with the page stored in the arguments, or with "" when that key is absent.
     */
    var page: String = ""

    override val trackPage: String
        get() = ""

    override fun onResume() {
        super.onResume()
        UnfollowDialogExposeEvent.Builder()
            .action("view")
            .page(page)
            .objectType("not_follow_dialog")
            .putExtras("follow_sdk_user_id", userId)
            .build()
            .submit()
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both keys default to "" when missing, so the tracking events and the unfollow request
        // never receive a null id.
        userId = arguments.getString(USER_FOLLOW_DIALOG_USER_ID, "")
        page = arguments.getString(USER_FOLLOW_DIALOG_PAGE, "")

        view?.findViewById<View>(R.id.btn_cancel)?.setOnClickListener {
            UnfollowDialogCancelBtnClickEvent.Builder()
                .action("click")
                .page(page)
                .objectType("not_follow_dialog_cancel")
                .putExtras("follow_sdk_user_id", userId)
                .build()
                .submit()
            dismissAllowingStateLoss()
        }
        view?.findViewById<View>(R.id.btn_confirm)?.setOnClickListener {
            // The request uses the id taken from the arguments. The dialog stays on screen until
            // one of the two callbacks runs.
            RelationLiteRepository.unfollowUser(userId, object : TapTapCallback<FriendsFollowItem> {
                override fun onSuccess(result: FriendsFollowItem) {
                    // The success event reports the sdkUserId returned in the result, not the id
                    // the dialog was given.
                    UnfollowEvent.Builder()
                        .action("not_follow")
                        .page(page)
                        .objectType("user")
                        .putExtras("follow_sdk_user_id", result.sdkUserId)
                        .build()
                        .submit()
                    dismissAllowingStateLoss()
                }

                override fun onFail(exception: TapTapException) {
                    // The dialog is not dismissed here, so a failed unfollow leaves the confirm
                    // button available for another attempt.
                    showToast(exception.message)
                }
            })
            // This event is submitted right after the request starts, without waiting for it to
            // finish. So a click is recorded whether the unfollow later succeeds or fails.
            UnfollowDialogConfirmBtnClickEvent.Builder()
                .action("click")
                .page(page)
                .objectType("not_follow_dialog_confirm")
                .putExtras("follow_sdk_user_id", userId)
                .build()
                .submit()
        }
    }

    override fun overrideDialogWidth(): Int {
        // The dialog width is a fixed 300 units, converted to pixels by toPx, instead of the base
        // class default.
        return 300f.toPx()
    }

    companion object {
        private const val USER_FOLLOW_DIALOG_USER_ID = "user_follow_dialog_user_id"
        private const val USER_FOLLOW_DIALOG_PAGE = "user_follow_dialog_page"

        /**
         * The id and page travel in the arguments Bundle rather than in fields, so onViewCreated
         * can read them from there.
         */
        fun newInstance(userId: String, page: String): UnfollowConfirmDialog {
            val dialog = UnfollowConfirmDialog()
            val bundle = Bundle()
            bundle.putString(USER_FOLLOW_DIALOG_USER_ID, userId)
            bundle.putString(USER_FOLLOW_DIALOG_PAGE, page)
            dialog.apply {
                arguments = bundle
            }
            return dialog
        }
    }
}
