/*
 * Binds the relation row of a user profile card, wiring invite, chat and unfollow buttons on a
 * RelationViewHolder to the profile view model for the user id in the shared UserProfileState.
 * Invite sends a game invitation and hides the fragment, chat opens a conversation, and unfollow
 * first shows a confirmation dialog. Each click, and each exposure of the row, submits a tracking
 * event on the user_card page with the same context keys.
 */
package com.taptap.sdk.profile.support.internal.adapter.items

import android.view.ViewGroup
import com.taptap.sdk.components.support.dialog.CommonDialogFragment
import com.taptap.sdk.initializer.api.check.TapSdkChecker
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.setDebounceClickListener
import com.taptap.sdk.kit.internal.utils.dp
import com.taptap.sdk.profile.internal.track.event.DefaultTrackEvent
import com.taptap.sdk.profile.support.R
import com.taptap.sdk.profile.support.internal.adapter.CustomViewHolder
import com.taptap.sdk.profile.support.internal.adapter.RelationViewHolder
import com.taptap.sdk.profile.support.internal.ui.UnfollowDelegate
import com.taptap.sdk.profile.support.internal.ui.UserProfileFragment
import com.taptap.sdk.profile.support.internal.ui.UserProfileState
import com.taptap.sdk.profile.support.internal.viewmodel.SimpleUserProfileViewModel

internal data class RelationItem(
    private val state: UserProfileState,
    private val viewModel: SimpleUserProfileViewModel,
    private val fragment: UserProfileFragment,
) : UserProfileItem {
    override fun getViewType(): Int {
        return 6
    }

    override fun bind(holder: CustomViewHolder) {
        // Other holder types are ignored, so view type 6 must map to a RelationViewHolder.
        if (holder !is RelationViewHolder) return
        val inviteContainer = holder.itemView.findViewById<ViewGroup>(R.id.profile_invite_container)
        val chatContainer = holder.itemView.findViewById<ViewGroup>(R.id.profile_chat_container)
        val unfollowContainer = holder.itemView.findViewById<ViewGroup>(R.id.profile_unfollow_container)

        // The chat button is hidden only by module presence, and its click listener below is still
        // attached either way.
        if (TapSdkChecker.checkModule("TapRelationLite")) {
            // 存在 TapRelationLite 时，隐藏私聊消息
            chatContainer.gone()
        }

        // The invite request goes out before the fragment is hidden, and the event is submitted
        // after both.
        inviteContainer.setDebounceClickListener {
            viewModel.inviteGame(state.sdkUserId)
            fragment.hide()
            DefaultTrackEvent.Builder("click").page("user_card")
                .putCtx("has_follow_btn", "0")
                .putCtx("card_sdk_user_id", state.sdkUserId)
                .objectType("invite_game_online_btn")
                .build()
                .submit()
        }

        // Here the event is submitted before the chat request, the reverse of the invite order.
        chatContainer.setDebounceClickListener {
            DefaultTrackEvent.Builder("click").page("user_card")
                .putCtx("has_follow_btn", "0")
                .putCtx("card_sdk_user_id", state.sdkUserId)
                .objectType("message_btn")
                .build()
                .submit()
            viewModel.chatFriend(state.sdkUserId)
        }

        unfollowContainer.setDebounceClickListener {
            unfollow()
        }
    }

    /**
     * The view model's unfollow is wrapped in a lambda for UnfollowDelegate rather than called
     * here, so whether it runs depends on that delegate; the dialog also receives the user id and
     * page as extras.
     */
    private fun unfollow() {
        CommonDialogFragment.Builder(fragment.fragmentManager)
            .setDelegate(UnfollowDelegate({ viewModel.unfollow(state.sdkUserId) }))
            .putExtras("user_follow_dialog_user_id", state.sdkUserId)
            .putExtras("user_follow_dialog_page", "user_card")
            .setWidth(300.dp.toInt())
            .setHeight(-2)
            .build()
            .show()
        // The click is tracked right after show() is called, whatever the user later chooses in
        // the dialog.
        DefaultTrackEvent.Builder("click")
            .page("user_card")
            .putCtx("has_follow_btn", "0")
            .putCtx("card_sdk_user_id", state.sdkUserId)
            .objectType("not_follow_btn")
            .build()
            .submit()
    }

    override fun onExposure() {
        // Uses the same module check as bind, so a message button view is recorded only when the
        // chat container stays visible.
        if (!TapSdkChecker.checkModule("TapRelationLite")) {
            DefaultTrackEvent.Builder("view").page("user_card")
                .putCtx("has_follow_btn", "0")
                .putCtx("card_sdk_user_id", state.sdkUserId)
                .objectType("message_btn")
                .build()
                .submit()
        }

        DefaultTrackEvent.Builder("view").page("user_card")
            .putCtx("has_follow_btn", "0")
            .putCtx("card_sdk_user_id", state.sdkUserId)
            .objectType("invite_game_online_btn")
            .build()
            .submit()
        DefaultTrackEvent.Builder("view").page("user_card")
            .putCtx("has_follow_btn", "0")
            .putCtx("card_sdk_user_id", state.sdkUserId)
            .objectType("not_follow_btn")
            .build()
            .submit()
    }
}
