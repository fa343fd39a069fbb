/*
 * Drives the follow button on a user card. bind picks one of four looks from the UserProfileState
 * and wires the click: following goes straight to the view model, while unfollowing goes through a
 * confirmation dialog, and onExposure reports a view event. Every click and exposure submits a
 * DefaultTrackEvent on page user_card with the card's sdkUserId, with has_follow_btn set to 1 for
 * the follow button and 0 otherwise. State and view model are fixed at construction, so a changed
 * state needs a new item to show.
 */
package com.taptap.sdk.profile.support.internal.adapter.items

import android.annotation.SuppressLint
import android.view.ViewGroup
import android.widget.TextView

import com.taptap.sdk.components.support.dialog.CommonDialogFragment
import com.taptap.sdk.kit.internal.extensions.getColorRes
import com.taptap.sdk.kit.internal.extensions.setDebounceClickListener
import com.taptap.sdk.kit.internal.utils.dp
import com.taptap.sdk.profile.internal.track.event.DefaultTrackEvent
import com.taptap.sdk.profile.support.R
import com.taptap.sdk.profile.support.internal.adapter.CustomViewHolder
import com.taptap.sdk.profile.support.internal.adapter.FollowButtonViewHolder
import com.taptap.sdk.profile.support.internal.ui.UnfollowDelegate
import com.taptap.sdk.profile.support.internal.ui.UserProfileFragment
import com.taptap.sdk.profile.support.internal.ui.UserProfileState
import com.taptap.sdk.profile.support.internal.viewmodel.SimpleUserProfileViewModel

/**
 * 关注按钮项
 */
internal data class FollowButtonItem(
    private val state: UserProfileState,
    private val viewModel: SimpleUserProfileViewModel,
    private val fragment: UserProfileFragment
) : UserProfileItem {
    /**
     * Shows a confirmation dialog whose delegate calls viewModel.unfollow only when invoked; the
     * click event below is submitted right after show, whether or not the user goes on to confirm.
     */
    private fun unfollow() {
        CommonDialogFragment.Builder(fragment.getFragmentManager())
            .setDelegate(
                UnfollowDelegate({ viewModel.unfollow(state.sdkUserId) })
            )
            .putExtras("user_follow_dialog_user_id", state.sdkUserId)
            .putExtras("user_follow_dialog_page", "user_card")
            .setWidth(300.dp.toInt())
            .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .build()
            .show()
        DefaultTrackEvent.Builder("click")
            .page("user_card")
            .putCtx("has_follow_btn", "0")
            .putCtx("card_sdk_user_id", state.sdkUserId)
            .objectType("not_follow_btn")
            .build()
            .submit()
    }

    @SuppressLint("ResourceAsColor")
    override fun bind(holder: CustomViewHolder) {
        if (holder !is FollowButtonViewHolder) return

        val followButton = holder.itemView.findViewById<TextView>(R.id.item_user_profile_follow_btn)

        // Branch order matters: a deleted, deactivated or own profile gets a close button that
        // hides the fragment even if follow flags are set, and a mutual follow is tested before
        // plain following. For example, following true with followedBy false lands in the second
        // else-if, while followedBy true with following false falls through to the follow
        // button.
        if (state.isDeleted ||
            state.isDeactivated ||
            state.isPlayerSelf) {
            // Each branch sets background, text colour, text and click action, so nothing from an
            // earlier bind of this view carries over.
            followButton?.setBackgroundResource(R.drawable.bg_followed_button)
            followButton?.setTextColor(getColorRes(com.taptap.sdk.common.R.color.tap_sdk_common_gray_07))
            followButton?.text = "关闭"
            followButton?.setDebounceClickListener {
                fragment.hide()
            }
        } else if (state.following && state.followedBy) {
            followButton?.setBackgroundResource(R.drawable.bg_followed_button)
            followButton?.setTextColor(getColorRes(com.taptap.sdk.common.R.color.tap_sdk_common_gray_07))
            followButton?.text = "互相关注"
            followButton?.setDebounceClickListener {
                unfollow()
            }
        } else if (state.following) {
            followButton?.setBackgroundResource(R.drawable.bg_followed_button)
            followButton?.setTextColor(getColorRes(com.taptap.sdk.common.R.color.tap_sdk_common_gray_07))
            followButton?.text = "已关注"
            followButton?.setDebounceClickListener {
                unfollow()
            }
        } else {
            followButton?.setTextColor(getColorRes(com.taptap.sdk.common.R.color.tap_sdk_extension_buttonlabel_white))
            followButton?.setBackgroundResource(R.drawable.bg_unfollowed_button)
            followButton?.text = "关注"
            followButton?.setDebounceClickListener {
                DefaultTrackEvent.Builder("click")
                    .page("user_card")
                    .putCtx("has_follow_btn", "1")
                    .putCtx("card_sdk_user_id", state.sdkUserId)
                    .objectType("follow_btn")
                    .build()
                    .submit()
                viewModel.follow(state.sdkUserId)
            }
        }
    }

    override fun getViewType(): Int = 5

    /**
     * The event chosen depends on following and on whether bind shows the close button, matching
     * the has_follow_btn and objectType values used by the click events.
     */
    override fun onExposure() {
        if (state.following || state.isDeleted || state.isDeactivated || state.isPlayerSelf) {
            DefaultTrackEvent.Builder("view")
                .page("user_card")
                .putCtx("has_follow_btn", "0")
                .putCtx("card_sdk_user_id", state.sdkUserId)
                .objectType("not_follow_btn")
                .build()
                .submit()
        } else {
            DefaultTrackEvent.Builder("view")
                .page("user_card")
                .putCtx("has_follow_btn", "1")
                .putCtx("card_sdk_user_id", state.sdkUserId)
                .objectType("follow_btn")
                .build()
                .submit()
        }
    }
}
