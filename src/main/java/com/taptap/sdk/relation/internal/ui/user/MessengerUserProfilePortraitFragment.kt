/*
 * Shows a user's profile card in a messenger screen and lets the viewer follow, unfollow, invite
 * the user to a game or open a chat. onCreate reads openId and unionId from the arguments built by
 * newInstance, and onViewCreated asks the activity's view model to fetch the profile.
 * registerObservers collects the profile, follow and unfollow flows to fill the views and wire the
 * buttons. The fields isFollowing, isFollowedBy and userId hold the last known relation, so later
 * results and onResume can redraw the follow controls through updateFollowingState. Every control
 * that is shown or clicked also submits a tracking event tagged with trackPage.
 */
package com.taptap.sdk.relation.internal.ui.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.taptap.sdk.components.androidx.dialog.CommonDialogFragment
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.showToast
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.utils.dp
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.databinding.FragmentUserProfilePortraitBinding
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.base.BaseMessengerFragment
import com.taptap.sdk.relation.internal.extensions.runOnMainWithDelay
import com.taptap.sdk.relation.internal.model.MessageParams
import com.taptap.sdk.relation.internal.model.MessageSharingReq
import com.taptap.sdk.relation.internal.model.SendSharingMessageResult
import com.taptap.sdk.relation.internal.track.InviteMessageSendFailEvent
import com.taptap.sdk.relation.internal.track.InviteMessageSendSuccessEvent
import com.taptap.sdk.relation.internal.track.UserCardFollowBtnClickEvent
import com.taptap.sdk.relation.internal.track.UserCardFollowBtnExposeEvent
import com.taptap.sdk.relation.internal.track.UserCardInviteBtnClickEvent
import com.taptap.sdk.relation.internal.track.UserCardInviteBtnExposeEvent
import com.taptap.sdk.relation.internal.track.UserCardMessageBtnExposeEvent
import com.taptap.sdk.relation.internal.track.UserCardUnfollowBtnClickEvent
import com.taptap.sdk.relation.internal.track.UserCardUnfollowBtnExposeEvent
import com.taptap.sdk.relation.internal.ui.widgets.dialog.UnfollowDelegate
import com.taptap.sdk.ui.arch.LifecycleAwareViewBinding
import com.taptap.sdk.ui.arch.inflateByReflect

import java.util.UUID

import kotlinx.coroutines.launch

/**
 * Relies on members it does not declare, activityViewModel, trackCtxMap and isFirstShown, and
 * overrides the registerObservers hook to subscribe to the view model's flows.
 */
internal class MessengerUserProfilePortraitFragment : BaseMessengerFragment() {

    /**
     * onCreateView only returns binding.root, so the layout comes from this delegate's lambda
     * through inflateByReflect and never from the inflater argument.
     */
    private val binding: FragmentUserProfilePortraitBinding by LifecycleAwareViewBinding{
        inflateByReflect(it,FragmentUserProfilePortraitBinding::class.java)
    }

    /**
     * The click listeners read this field when they fire rather than capturing it, so after a
     * follow or unfollow result the next click takes the right branch and reports the right
     * has_follow_btn value.
     */
    private var isFollowing = false
    /**
     * Set only from the profile, because the follow and unfollow collectors read nothing but
     * following and sdkUserId from their results and reuse this stored value.
     */
    private var isFollowedBy = false
    /**
     * Both ids stay empty when the fragment has no arguments, and they are passed unchanged to
     * fetchUserProfile.
     */
    private var openId = ""
    private var unionId = ""
    /**
     * Copied from each profile so that onResume can redraw the follow controls for the same user.
     */
    private var userId=""
    // True while the shown profile is a deleted or deactivated account.
    private var isUnavailable = false

    override val trackPage: String
        get() = "user_card"

    override val trackCtxMap: MutableMap<String, String> = mutableMapOf()

    // "1" while the follow button is shown, i.e. the user is not followed yet
    private fun hasFollowBtn(isFollowing: Boolean) = if (isFollowing) "0" else "1"

    /**
     * Records a failed invite send. The location parameter receives the random id created for each
     * click and is sent as send_message_id, because a failed send has no server message id.
     */
    private fun inviteMessageSendFailEvent(
        userId: String,
        location: String,
        failedReason: String,
        isFollowing: Boolean
    ) {
        InviteMessageSendFailEvent.Builder()
            .action("messageSendFail")
            .page(trackPage)
            .objectType("invite_game_online_btn")
            .putArgs("failed_reason", failedReason)
            .putCtx("has_follow_btn", hasFollowBtn(isFollowing))
            .putCtx("card_sdk_user_id", userId)
            .putExtras("message_type", "message_invite_game_online")
            .putExtras("send_message_id", location)
            .build()
            .submit()
    }

    /**
     * Records one successful invite for one server message id. Unlike the failure event, it also
     * tags the horizontal_screen style.
     */
    private fun inviteMessageSendSuccessEvent(
        userId: String,
        messageId: String,
        isFollowing: Boolean
    ) {
        InviteMessageSendSuccessEvent.Builder()
            .action("messageSendSuccess")
            .page(trackPage)
            .objectType("invite_game_online_btn")
            .putCtx("ui_style_type", "horizontal_screen")
            .putCtx("has_follow_btn", hasFollowBtn(isFollowing))
            .putCtx("card_sdk_user_id", userId)
            .putExtras("message_type", "message_invite_game_online")
            .putExtras("message_id", messageId)
            .build()
            .submit()
    }

    /**
     * Picks one of three layouts. A mutual follow hides the follow button and shows the action
     * container, reporting message, invite and unfollow exposure. Not following shows the follow
     * button in its unfollowed style. Following without being followed back shows the same button
     * in its followed style. isFollowedBy only matters when isFollowing is true.
     */
    private fun updateFollowingState(isFollowing: Boolean, isFollowedBy: Boolean, userId: String) {
        if (isFollowing && isFollowedBy) {
            binding.profileFollowButton.gone()
            binding.profileUserActionContainer.visible()
            userCardMessageBtnExposeEvent(userId, isFollowing)
            userCardInviteExposeEvent(userId, isFollowing)
            userCardUnfollowBtnExposeEvent(userId, isFollowing)
        } else if (!isFollowing) {
            userCardFollowBtnExposeEvent(userId, isFollowing)
            binding.profileFollowButton.visible()
            binding.profileUserActionContainer.gone()
            binding.profileFollowButton.setBackgroundResource(R.drawable.bg_follow_button_unfollowed)
            binding.profileFollowButton.text = "关注"
            binding.profileFollowButton.setTextColor(resources.getColor(com.taptap.sdk.common.R.color.tap_sdk_extension_buttonlabel_white))
        } else {
            userCardUnfollowBtnExposeEvent(userId, isFollowing)
            binding.profileFollowButton.visible()
            binding.profileUserActionContainer.gone()
            binding.profileFollowButton.setBackgroundResource(R.drawable.bg_follow_button_followed)
            binding.profileFollowButton.text = "已关注"
            binding.profileFollowButton.setTextColor(resources.getColor(com.taptap.sdk.common.R.color.tap_sdk_common_gray_07))
        }
    }

    /**
     * The click and view events below all share one shape: action click or view, the page,
     * has_follow_btn from the current flag, and the card user's id. Only the object type and the
     * event class differ.
     */
    private fun userCardFollowBtnClickEvent(userId: String, isFollowing: Boolean) {
        UserCardFollowBtnClickEvent.Builder()
            .action("click")
            .page(trackPage)
            .putCtx("has_follow_btn", hasFollowBtn(isFollowing))
            .putCtx("card_sdk_user_id", userId)
            .objectType("follow_btn")
            .build()
            .submit()
    }

    private fun userCardFollowBtnExposeEvent(userId: String, isFollowing: Boolean) {
        UserCardFollowBtnExposeEvent.Builder()
            .action("view")
            .page(trackPage)
            .putCtx("has_follow_btn", hasFollowBtn(isFollowing))
            .putCtx("card_sdk_user_id", userId)
            .objectType("follow_btn")
            .build()
            .submit()
    }

    private fun userCardInviteClickEvent(userId: String, isFollowing: Boolean) {
        UserCardInviteBtnClickEvent.Builder()
            .action("click")
            .page(trackPage)
            .putCtx("has_follow_btn", hasFollowBtn(isFollowing))
            .putCtx("card_sdk_user_id", userId)
            .objectType("invite_game_online_btn")
            .build()
            .submit()
    }

    private fun userCardInviteExposeEvent(userId: String, isFollowing: Boolean) {
        UserCardInviteBtnExposeEvent.Builder()
            .action("view")
            .page(trackPage)
            .putCtx("has_follow_btn", hasFollowBtn(isFollowing))
            .putCtx("card_sdk_user_id", userId)
            .objectType("invite_game_online_btn")
            .build()
            .submit()
    }

    private fun userCardMessageBtnClickEvent(userId: String, isFollowing: Boolean) {
        UserCardMessageBtnExposeEvent.Builder()
            .action("click")
            .page(trackPage)
            .putCtx("has_follow_btn", hasFollowBtn(isFollowing))
            .putCtx("card_sdk_user_id", userId)
            .objectType("message_btn")
            .build()
            .submit()
    }

    private fun userCardMessageBtnExposeEvent(userId: String, isFollowing: Boolean) {
        UserCardMessageBtnExposeEvent.Builder()
            .action("view")
            .page(trackPage)
            .putCtx("has_follow_btn", hasFollowBtn(isFollowing))
            .putCtx("card_sdk_user_id", userId)
            .objectType("message_btn")
            .build()
            .submit()
    }

    private fun userCardUnfollowBtnClickEvent(userId: String, isFollowing: Boolean) {

        UserCardUnfollowBtnClickEvent.Builder()
            .action("click")
            .page(trackPage)
            .putCtx("has_follow_btn", hasFollowBtn(isFollowing))
            .putCtx("card_sdk_user_id", userId)
            .objectType("not_follow_btn")
            .build()
            .submit()
    }

    private fun userCardUnfollowBtnExposeEvent(userId: String, isFollowing: Boolean) {
        UserCardUnfollowBtnExposeEvent.Builder()
            .action("view")
            .page(trackPage)
            .putCtx("has_follow_btn", hasFollowBtn(isFollowing))
            .putCtx("card_sdk_user_id", userId)
            .objectType("not_follow_btn")
            .build()
            .submit()
    }

    /**
     * Reads the ids written by newInstance. A missing key and null arguments both give an empty
     * string.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        openId = arguments?.getString(KEY_OPEN_ID, "") ?: ""
        unionId = arguments?.getString(KEY_UNION_ID, "") ?: ""
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // On later resumes the follow controls are redrawn from the stored fields instead of
        // waiting for a new profile.
        if (!isFirstShown && !isUnavailable) {
            updateFollowingState(isFollowing, isFollowedBy, userId)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.profileClose.setOnClickListener {
            activity?.finish()
        }
        // The profile request starts after the close button is wired. Its result arrives through
        // userProfile in registerObservers.
        activityViewModel.fetchUserProfile(openId, unionId)
    }

    /**
     * The profile collection runs in lifecycleScope. The follow and unfollow results are collected
     * there too, so the collectors end with the fragment.
     */
    override fun registerObservers() {
        lifecycleScope.launch {
            activityViewModel.userProfile.collect {
                // The field is updated first, so has_follow_btn below and every click listener see
                // this profile's state.
                isFollowing = it.friendship.following
                // Adds the card user's id and the follow-button state to trackCtxMap, computed
                // from the following flag as it stands in this profile.
                trackCtxMap.putAll(
                    mapOf(
                        "card_sdk_user_id" to it.user.sdkUserId,
                        "has_follow_btn" to hasFollowBtn(isFollowing)
                    )
                )
                userId=it.user.sdkUserId
                isUnavailable = it.user.isDeleted || it.user.isDeactivated
                Glide.with(requireContext()).load(it.user.avatar)
                    .circleCrop()
                    .into(binding.profileUserAvatar)
                binding.profileUserName.text = it.user.name
                // A deleted or deactivated account gets no relation controls. The follow button is
                // restyled as a close button that finishes the activity, the info section is
                // hidden, and updateFollowingState is not called in this branch.
                if (it.user.isDeleted || it.user.isDeactivated) {
                    binding.profileFollowButton.visible()
                    binding.profileUserActionContainer.gone()
                    binding.profileFollowButton.setBackgroundResource(R.drawable.bg_follow_button_followed)
                    binding.profileFollowButton.text = "关闭"
                    binding.profileFollowButton.setTextColor(resources.getColor(com.taptap.sdk.common.R.color.tap_sdk_common_gray_07))
                    binding.infoSection.gone()
                    binding.profileFollowButton.setOnClickListener {
                        activity?.finish()
                    }
                } else {
                    binding.profileUserInfoGameDuration.text = it.spentTips
                    // Achievements show only when the total is positive. For example, 3 completed
                    // of 12 shows 3/12, while a total of 0 hides both the divider and the
                    // achievement block. hasPlatinum only switches the icon.
                    if (it.achievement.completedCount >= 0 && it.achievement.achievementsTotal > 0) {
                        if (it.achievement.hasPlatinum) {
                            binding.profileUserInfoAchievementIcon.setImageResource(R.drawable.profile_achievement_icon_platinum)
                        } else {
                            binding.profileUserInfoAchievementIcon.setImageResource(R.drawable.profile_achievement_icon)
                        }
                        binding.profileUserInfoAchievementText.text =
                            "${it.achievement.completedCount}/${it.achievement.achievementsTotal}"
                    } else {
                        binding.profileUserInfoDivider.gone()
                        binding.profileUserInfoAchievementContainer.gone()
                    }
                    binding.profileUserActionContainer.visible()
                    // Each click creates a new random id that only the failure event uses. The
                    // invite is a game_invite sharing message sent to this one user.
                    binding.profileInviteContainer.setOnClickListener { _ ->
                        userCardInviteClickEvent(it.user.sdkUserId, isFollowing)
                        val sendId = UUID.randomUUID().toString()
                        activityViewModel.sendSharingMessage(listOf(it.user.sdkUserId),
                            sendId = sendId,
                            sharing = MessageSharingReq(
                                messageParams = MessageParams(
                                    objType = "game_invite"
                                )
                            ),
                            callback = object : TapTapCallback<SendSharingMessageResult> {
                                // isFollowing is read when the callback runs, so it reflects any
                                // follow change made while the request was pending.
                                override fun onFail(exception: TapTapException) {
                                    inviteMessageSendFailEvent(
                                        it.user.sdkUserId,
                                        sendId,
                                        exception.message ?: "",
                                        isFollowing
                                    )
                                }

                                override fun onSuccess(t: SendSharingMessageResult) {
                                    // Submits one success event per returned item, each with its
                                    // own server message id. The toast and the delayed finish
                                    // still run when the list is empty.
                                    t.list.forEach { item ->
                                        inviteMessageSendSuccessEvent(
                                            it.user.sdkUserId,
                                            item.messageId,
                                            isFollowing
                                        )
                                    }
                                    showToast("邀请成功")
                                    // finish is deferred through runOnMainWithDelay with 500
                                    // rather than called at once.
                                    runOnMainWithDelay(500) {
                                        activity?.finish()
                                    }
                                }

                            })
                    }
                    // Asks for the profile tips only when the viewer does not follow this user.
                    activityViewModel.showUserProfileTips.emit(!isFollowing)
                    // Must be stored before any follow or unfollow result arrives, because those
                    // collectors redraw with this value rather than with fresh data.
                    isFollowedBy = it.friendship.followedBy
                    updateFollowingState(isFollowing, it.friendship.followedBy, it.user.sdkUserId)
                    // The same button follows or unfollows depending on isFollowing when it is
                    // clicked. Unfollowing opens a CommonDialogFragment whose UnfollowDelegate
                    // lambda calls unfollowUser, while following calls followUser directly.
                    binding.profileFollowButton.setOnClickListener { _ ->
                        if (isFollowing) {
                            userCardUnfollowBtnClickEvent(it.user.sdkUserId, isFollowing)
                            // The width is 300 converted by dp. The fragment manager is taken
                            // from the context only when that context is an AppCompatActivity;
                            // otherwise null is handed to the builder.
                            CommonDialogFragment.Builder((context as? AppCompatActivity)?.supportFragmentManager)
                                .setDelegate(
                                    UnfollowDelegate({
                                        activityViewModel.unfollowUser(it.user.sdkUserId, trackPage)
                                    })
                                )
                                .putExtras(
                                    "user_follow_dialog_page",
                                    trackPage
                                )
                                .putExtras(
                                    "user_follow_dialog_user_id",
                                    it.user.sdkUserId
                                )
                                .setWidth(300.dp.toInt())
                                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                                .build().show()

                        } else {
                            userCardFollowBtnClickEvent(it.user.sdkUserId, isFollowing)
                            activityViewModel.followUser(it.user.sdkUserId, trackPage)
                        }
                    }
                    // The unfollow entry in the action container builds the same dialog as the
                    // followed-state follow button.
                    binding.profileUnfollowContainer.setOnClickListener { _ ->
                        userCardUnfollowBtnClickEvent(it.user.sdkUserId, isFollowing)
                        CommonDialogFragment.Builder((context as? AppCompatActivity)?.supportFragmentManager)
                            .setDelegate(
                                UnfollowDelegate({
                                    activityViewModel.unfollowUser(it.user.sdkUserId, trackPage)
                                })
                            )
                            .putExtras(
                                "user_follow_dialog_page",
                                trackPage
                            )
                            .putExtras(
                                "user_follow_dialog_user_id",
                                it.user.sdkUserId
                            )
                            .setWidth(300.dp.toInt())
                            .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                            .build().show()
                    }
                    binding.profileChatContainer.setOnClickListener { _ ->
                        userCardMessageBtnClickEvent(it.user.sdkUserId, isFollowing)
                        // The activity is finished before the messenger is started for this user.
                        activity?.finish()
                        TapRelationInternal.startMessenger(
                            it.user.sdkUserId
                        )
                    }
                }

            }
        }
        lifecycleScope.launch {
            activityViewModel.followResult.collect {
                // Only following and sdkUserId are read from the result, so the stored
                // isFollowedBy decides between the followed-style button and the action container.
                activityViewModel.showUserProfileTips.emit(!it.following)
                isFollowing = it.following
                updateFollowingState(it.following, isFollowedBy, it.sdkUserId)
            }
        }
        lifecycleScope.launch {
            activityViewModel.unfollowResult.collect {
                // Mirrors the follow collector. When the result's following is false,
                // updateFollowingState shows the plain follow button whatever isFollowedBy holds.
                activityViewModel.showUserProfileTips.emit(!it.following)
                isFollowing = it.following
                updateFollowingState(it.following, isFollowedBy, it.sdkUserId)
            }
        }
    }

    companion object {
        private const val KEY_OPEN_ID = "KEY_OPEN_ID"
        private const val KEY_UNION_ID = "KEY_UNION_ID"

        /**
         * Both ids default to empty strings and are stored under the same keys that onCreate reads
         * back.
         */
        fun newInstance(
            openId: String = "",
            unionId: String = ""
        ): MessengerUserProfilePortraitFragment {
            val args = Bundle()
            args.putString(KEY_OPEN_ID, openId)
            args.putString(KEY_UNION_ID, unionId)
            val fragment = MessengerUserProfilePortraitFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
