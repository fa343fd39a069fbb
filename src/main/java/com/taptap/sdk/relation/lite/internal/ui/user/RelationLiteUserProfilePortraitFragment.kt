/*
 * Shows another user's profile card in portrait layout and lets the viewer follow, unfollow or
 * invite that user to play. The open and union ids arrive in the fragment arguments, are read in
 * onCreate and are used in onViewCreated to fetch the profile, whose result handleUserProfile
 * binds to the views and click handlers. The follow state is kept in isFollowing and isFollowedBy,
 * which the profile load, the follow callback and the follow/unfollow result flows all write, and
 * updateFollowingState turns them into button styling. Almost every button action and every
 * styling change also submits a tracking event for the "user_card" page.
 */
package com.taptap.sdk.relation.lite.internal.ui.user

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.setDebounceClickListener
import com.taptap.sdk.kit.internal.extensions.showToast
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.relation.lite.R
import com.taptap.sdk.relation.lite.internal.RelationLiteRepository
import com.taptap.sdk.relation.lite.internal.base.BaseMessengerFragment
import com.taptap.sdk.relation.lite.internal.datastore.RelationLiteDataStore
import com.taptap.sdk.relation.lite.internal.datastore.dataStoreScope
import com.taptap.sdk.relation.lite.internal.extensions.getErrorMessage
import com.taptap.sdk.relation.lite.internal.extensions.runOnMain
import com.taptap.sdk.relation.lite.internal.model.FriendsFollowItem
import com.taptap.sdk.relation.lite.internal.model.MessageParams
import com.taptap.sdk.relation.lite.internal.model.MessageShareRequest
import com.taptap.sdk.relation.lite.internal.model.MessageSharingReq
import com.taptap.sdk.relation.lite.internal.model.SendSharingMessageResult
import com.taptap.sdk.relation.lite.internal.model.UserFollowRequest
import com.taptap.sdk.relation.lite.internal.model.UserProfile
import com.taptap.sdk.relation.lite.internal.track.InviteMessageSendFailEvent
import com.taptap.sdk.relation.lite.internal.track.InviteMessageSendSuccessEvent
import com.taptap.sdk.relation.lite.internal.track.UserCardFollowBtnClickEvent
import com.taptap.sdk.relation.lite.internal.track.UserCardFollowBtnExposeEvent
import com.taptap.sdk.relation.lite.internal.track.UserCardInviteBtnClickEvent
import com.taptap.sdk.relation.lite.internal.track.UserCardInviteBtnExposeEvent
import com.taptap.sdk.relation.lite.internal.track.UserCardUnfollowBtnClickEvent
import com.taptap.sdk.relation.lite.internal.track.UserCardUnfollowBtnExposeEvent
import com.taptap.sdk.relation.lite.internal.ui.widgets.CircleTransform
import com.taptap.sdk.relation.lite.internal.ui.widgets.dialog.UnfollowConfirmDialog
import java.util.UUID
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.serialization.serializer

/**
 * Takes its ids only through the arguments Bundle built by newInstance; the layout and the
 * tracking page name come from the two overridden properties that BaseMessengerFragment reads.
 */
internal class RelationLiteUserProfilePortraitFragment : BaseMessengerFragment() {

    /**
     * Both ids default to an empty string when the argument is missing, and they are passed as
     * they are to the profile request.
     */
    private var openId = ""
    private var unionId = ""

    /**
     * Empty until a profile loads; after that onResume passes it as the card id when it reapplies
     * the follow state.
     */
    private var userId = ""
    /**
     * Read by the click handlers when the click happens, not when they are attached, so changes
     * made later by the flow collectors or the follow callback take effect on the next click.
     */
    internal var isFollowing = false
    /**
     * Set only from the loaded profile; the flow collectors pass it through unchanged, because
     * follow and unfollow results carry only the viewer's own following flag.
     */
    internal var isFollowedBy = false

    private var closeIcon: View? = null
    private var userAvatar: ImageView? = null
    private var userName: TextView? = null
    private var unfollowContainer: ViewGroup? = null
    private var userInfoDivider: View? = null
    private var gameDuration: TextView? = null
    private var achievementIcon: ImageView? = null
    private var achievementText: TextView? = null
    private var achievementContainer: ViewGroup? = null
    private var inviteContainer: ViewGroup? = null
    internal var actionContainer: ViewGroup? = null
    private var infoSection: ViewGroup? = null
    internal var followButton: TextView? = null

    override val layoutRes: Int
        get() = R.layout.relation_lite_fragment_user_profile_portrait

    override val trackPage: String
        get() = "user_card"

    /**
     * Both lookups fall back to an empty string, both through the default value of getString and
     * through the elvis operator when arguments is null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        openId = arguments?.getString("KEY_OPEN_ID", "") ?: ""
        unionId = arguments?.getString("KEY_UNION_ID", "") ?: ""
    }

    /**
     * On a later resume, when isFirstShown is false, this restyles the follow controls from the
     * stored fields, so a change made elsewhere while the fragment was paused shows up again. Each
     * call also submits the matching exposure events again.
     */
    override fun onResume() {
        super.onResume()
        if (!isFirstShown) {
            updateFollowingState(isFollowing, isFollowedBy, userId)
        }
    }

    /**
     * Every view is bound before the profile request and the observers start, so their callbacks
     * find non-null views.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        closeIcon = view.findViewById(R.id.profile_close)
        userAvatar = view.findViewById(R.id.profile_user_avatar)
        userName = view.findViewById(R.id.profile_user_name)
        followButton = view.findViewById(R.id.profile_follow_button)
        actionContainer = view.findViewById(R.id.profile_user_action_container)

        infoSection = view.findViewById(R.id.info_section)
        gameDuration = view.findViewById(R.id.profile_user_info_game_duration)
        achievementIcon = view.findViewById(R.id.profile_user_info_achievement_icon)
        achievementText = view.findViewById(R.id.profile_user_info_achievement_text)
        achievementContainer = view.findViewById(R.id.profile_user_info_achievement_container)
        unfollowContainer = view.findViewById(R.id.profile_unfollow_container)
        userInfoDivider = view.findViewById(R.id.profile_user_info_divider)
        inviteContainer = view.findViewById(R.id.profile_invite_container)

        closeIcon?.setDebounceClickListener {
            activity?.finish()
        }

        // On success the result is moved to the main thread before handleUserProfile touches
        // views; on failure only the exception message is shown as a toast.
        RelationLiteRepository.getUserProfile(openId, unionId, object : TapTapCallback<UserProfile> {
            override fun onFail(exception: TapTapException) {
                showToast(exception.message)
            }

            override fun onSuccess(result: UserProfile) {
                runOnMain {
                    handleUserProfile(result)
                }
            }

        })

        registerObservers()
    }

    /**
     * Fills the card from one profile: it adds tracking context, sets the avatar and name, and
     * then takes one of two paths. For a normal account it shows game time, achievements, the
     * invite, follow and unfollow actions, and the follow state. For a deleted or deactivated
     * account it hides the info section and turns the follow button into a close button.
     */
    internal fun handleUserProfile(profile: UserProfile) {
        // These entries stay in trackCtxMap, so later page-level events carry them; has_follow_btn
        // becomes "0" when the viewer already follows the user and "1" otherwise.
        trackCtxMap.putAll(
            mapOf("card_sdk_user_id" to profile.user.sdkUserId,
                "has_follow_btn" to hasFollowBtn(profile.friendship.following))
        )

        userId = profile.user.sdkUserId

        userAvatar?.let {
            // Picasso loads the avatar and crops it to a circle through CircleTransform.
            Picasso.with(activity).load(profile.user.avatar).transform(CircleTransform()).into(it)
        }
        userName?.text = profile.user.name

        if (!(profile.user.isDeleted || profile.user.isDeactivated)) {  //注销和停用的状态，游戏时长和成就也不需要显示

            gameDuration?.text = profile.spentTips

            // 成就数据无效时隐藏成就区域
            if (profile.achievement.completedCount < 0 || profile.achievement.achievementsTotal <= 0) {
                // A negative completed count or a total of zero or less hides both the achievement
                // block and the divider in front of it.
                userInfoDivider?.gone()
                achievementContainer?.gone()
            } else {
                if (profile.achievement.hasPlatinum) {
                    achievementIcon?.setImageResource(R.drawable.profile_achievement_icon_platinum)
                } else {
                    achievementIcon?.setImageResource(R.drawable.profile_achievement_icon)
                }
                // Shows completed over total; for example, a completed count of 3 and a total of
                // 10 displays "3/10".
                achievementText?.text =
                    "${profile.achievement.completedCount}/${profile.achievement.achievementsTotal}"
            }

            actionContainer?.visible()

            // Each click creates a fresh UUID that is sent as the message send_id and also as
            // send_message_id in the success or failure event, which links the request to its
            // tracking record.
            inviteContainer?.setDebounceClickListener {   //点击邀请按钮
                userCardInviteClickEvent(profile.user.sdkUserId, isFollowing)
                val uuid = UUID.randomUUID().toString()
                val req = MessageSharingReq(
                    messageParams = MessageParams(
                        objType = "game_invite"
                    )
                )
                // If serialization throws, the error is logged and the literal "json convert
                // error" is sent as the sharing payload, so the request still goes out.
                val content = (try {
                    val json = TapJson.json
                    json.encodeToString(json.serializersModule.serializer<MessageSharingReq>(), req)
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", throwable = e)
                    null
                }) ?: "json convert error"
                RelationLiteRepository.sendSharingMessage(
                    MessageShareRequest(
                        profile.user.sdkUserId,
                        threadType = "user",
                        sharing = content,
                        sendId = uuid
                    ),
                    object : TapTapCallback<SendSharingMessageResult> {
                        // getErrorMessage receives a fallback text for the toast, and the raw
                        // exception message, or an empty string, is recorded as the failure
                        // reason.
                        override fun onFail(exception: TapTapException) {
                            showToast(exception.getErrorMessage("邀请失败"))
                            inviteMessageSendFailEvent(profile.user.sdkUserId, uuid, exception.message ?: "", isFollowing)
                        }

                        // The activity is finished before the toast is shown, so the whole card
                        // closes once an invite succeeds.
                        override fun onSuccess(result: SendSharingMessageResult) {
                            inviteMessageSendSuccessEvent(profile.user.sdkUserId, uuid, isFollowing)
                            activity?.finish()
                            showToast("邀请成功")
                        }
                    })
            }

            // Seeds the shared state from the profile before the first styling pass; later changes
            // come from the follow callback or the result flows.
            isFollowing = profile.friendship.following
            isFollowedBy = profile.friendship.followedBy
            updateFollowingState(isFollowing, isFollowedBy, profile.user.sdkUserId)

            // Tips are shown only when the viewer does not yet follow this user. The value is
            // emitted in dataStoreScope rather than in this fragment's lifecycle.
            dataStoreScope.launch {
                RelationLiteDataStore.showUserProfileTips.emit(!profile.friendship.following) //如果 isFollowing 为 true，则 showUserProfileTips 为 false，不显示 Tips
            }

            // The branch depends on isFollowing at click time. When it is true, only a confirm
            // dialog opens and the actual unfollow result comes back later through unfollowResult.
            // When it is false, followUser is called directly.
            followButton?.setOnClickListener {

                if (isFollowing) {
                    userCardUnfollowBtnClickEvent(profile.user.sdkUserId, isFollowing)
                    UnfollowConfirmDialog.newInstance(profile.user.sdkUserId, "user_card")
                        .show(activity?.fragmentManager, "")

                } else {
                    userCardFollowBtnClickEvent(profile.user.sdkUserId, isFollowing)
                    RelationLiteRepository.followUser(UserFollowRequest(profile.user.sdkUserId),
                        object : TapTapCallback<FriendsFollowItem> {
                            override fun onFail(exception: TapTapException) {
                                showToast(exception.message)
                            }

                            override fun onSuccess(result: FriendsFollowItem) {
                                // Only the field changes here; restyling the button is left to
                                // updateFollowingState calls elsewhere, such as the followResult
                                // collector or the next onResume.
                                isFollowing = result.following
                            }

                        })
                }
            }

            // Behaves like the follow button's following branch; this container appears only in
            // the mutual-follow state, where updateFollowingState hides followButton.
            unfollowContainer?.setDebounceClickListener {   //取关按钮
                userCardUnfollowBtnClickEvent(profile.user.sdkUserId, isFollowing)
                UnfollowConfirmDialog.newInstance(profile.user.sdkUserId, "user_card")
                    .show(activity?.fragmentManager, "")
            }
        } else {
            // Deleted or deactivated account: the follow button is restyled as a gray close button
            // that finishes the activity, and neither the action row nor the info section is
            // shown.
            followButton?.visible()
            actionContainer?.gone()

            followButton?.setBackgroundResource(R.drawable.bg_follow_button_followed)
            followButton?.text = "关闭"
            followButton?.setTextColor(resources.getColor(com.taptap.sdk.common.R.color.tap_sdk_common_gray_07))
            infoSection?.gone()
            followButton?.setOnClickListener {
                activity?.finish()
            }
        }
    }

    /**
     * Starts two collectors in lifecycleScope, one each for follow and unfollow results. Each
     * collector re-emits the tips flag, stores the new following value and restyles the button.
     * collectLatest cancels an unfinished block when a newer result arrives. The card id comes
     * from the result, and isFollowedBy keeps its profile value.
     */
    private fun registerObservers() {
        // 监听关注/取关结果，更新关注状态
        lifecycleScope.launch {
            RelationLiteDataStore.followResult.collectLatest {
                RelationLiteDataStore.showUserProfileTips.emit(!it.following)
                isFollowing = it.following
                updateFollowingState( // 更新关注按钮的样式
                    it.following,
                    isFollowedBy,
                    it.sdkUserId
                )
            }
        }
        lifecycleScope.launch {
            RelationLiteDataStore.unfollowResult.collectLatest {
                RelationLiteDataStore.showUserProfileTips.emit(!it.following)
                isFollowing = it.following
                updateFollowingState(
                    it.following,
                    isFollowedBy,
                    it.sdkUserId
                )
            }
        }
    }

    /**
     * Every tracking helper below builds one event for page "user_card" with the card user id and
     * has_follow_btn in ctx. Callers pass isFollowing as the flag, and hasFollowBtn converts it to
     * "0" or "1".
     */
    private fun userCardFollowBtnClickEvent(userId: String, hasFollowBtn: Boolean) {
        UserCardFollowBtnClickEvent.Builder()
            .action("click")
            .page("user_card")
            .putCtx("has_follow_btn", hasFollowBtn(hasFollowBtn))
            .putCtx("card_sdk_user_id", userId)
            .objectType("follow_btn")
            .build()
            .submit()
    }

    /**
     * Exposure events use action "view" with the same object type as their click counterparts, and
     * updateFollowingState fires them every time it styles the controls.
     */
    internal fun userCardFollowBtnExposeEvent(userId: String, hasFollowBtn: Boolean) {
        UserCardFollowBtnExposeEvent.Builder()
            .action("view")
            .page("user_card")
            .putCtx("has_follow_btn", hasFollowBtn(hasFollowBtn))
            .putCtx("card_sdk_user_id", userId)
            .objectType("follow_btn")
            .build()
            .submit()
    }

    private fun userCardInviteClickEvent(userId: String, hasFollowBtn: Boolean) {
        UserCardInviteBtnClickEvent.Builder()
            .action("click")
            .page("user_card")
            .putCtx("has_follow_btn", hasFollowBtn(hasFollowBtn))
            .putCtx("card_sdk_user_id", userId)
            .objectType("invite_game_online_btn")
            .build()
            .submit()
    }

    internal fun userCardInviteExposeEvent(userId: String, hasFollowBtn: Boolean) {
        UserCardInviteBtnExposeEvent.Builder()
            .action("view")
            .page("user_card")
            .putCtx("has_follow_btn", hasFollowBtn(hasFollowBtn))
            .putCtx("card_sdk_user_id", userId)
            .objectType("invite_game_online_btn")
            .build()
            .submit()
    }

    private fun userCardUnfollowBtnClickEvent(userId: String, hasFollowBtn: Boolean) {
        UserCardUnfollowBtnClickEvent.Builder()
            .action("click")
            .page("user_card")
            .putCtx("has_follow_btn", hasFollowBtn(hasFollowBtn))
            .putCtx("card_sdk_user_id", userId)
            .objectType("not_follow_btn")
            .build()
            .submit()
    }

    internal fun userCardUnfollowBtnExposeEvent(userId: String, hasFollowBtn: Boolean) {
        UserCardUnfollowBtnExposeEvent.Builder()
            .action("view")
            .page("user_card")
            .putCtx("has_follow_btn", hasFollowBtn(hasFollowBtn))
            .putCtx("card_sdk_user_id", userId)
            .objectType("not_follow_btn")
            .build()
            .submit()
    }

    /**
     * Besides the shared ctx keys, this records the failure reason in args and the message type
     * and client UUID in extras.
     */
    internal fun inviteMessageSendFailEvent(
        userId: String,
        sendMessageId: String,
        failedReason:String,
        hasFollowBtn: Boolean
    ) {
        InviteMessageSendFailEvent.Builder()
            .action("messageSendFail")
            .page("user_card")
            .objectType("invite_game_online_btn")
            .putArgs("failed_reason", failedReason)
            .putCtx("has_follow_btn", hasFollowBtn(hasFollowBtn))
            .putCtx("card_sdk_user_id", userId)
            .putExtras("message_type", "message_invite_game_online")
            .putExtras("send_message_id", sendMessageId)
            .build()
            .submit()
    }

    /**
     * Carries the same extras as the failure event and adds a fixed ui_style_type entry to ctx.
     */
    internal fun inviteMessageSendSuccessEvent(
        userId: String,
        sendMessageId: String,
        hasFollowBtn: Boolean
    ) {
        InviteMessageSendSuccessEvent.Builder()
            .action("messageSendSuccess")
            .page("user_card")
            .objectType("invite_game_online_btn")
            .putCtx("ui_style_type", "horizontal_screen")
            .putCtx("has_follow_btn", hasFollowBtn(hasFollowBtn))
            .putCtx("card_sdk_user_id", userId)
            .putExtras("message_type", "message_invite_game_online")
            .putExtras("send_message_id", sendMessageId)
            .build()
            .submit()
    }

    // 根据 following 和 followedBy 更新关注按钮的状态
    internal fun updateFollowingState(isFollowing: Boolean, isFollowedBy: Boolean, cardId: String) =
        runOnMain {
            // There are three states, checked in order. Mutual follow hides followButton and shows
            // the action row with invite and unfollow. When the viewer does not follow, the button
            // is shown in unfollowed style. When the viewer follows but is not followed back, the
            // button is shown in followed style. The work runs through runOnMain, so flow
            // collectors and callbacks can call this safely.
            if (isFollowing && isFollowedBy) {
                followButton?.gone()
                actionContainer?.visible()
                userCardInviteExposeEvent(cardId, isFollowing)
                userCardUnfollowBtnExposeEvent(cardId, isFollowing)
            } else if (!isFollowing) {
                userCardFollowBtnExposeEvent(cardId, isFollowing)
                followButton?.visible()
                actionContainer?.gone()
                followButton?.setBackgroundResource(R.drawable.bg_follow_button_unfollowed)
                followButton?.text = "关注"
                followButton?.setTextColor(resources.getColor(com.taptap.sdk.common.R.color.tap_sdk_extension_buttonlabel_white))
            } else {
                userCardUnfollowBtnExposeEvent(cardId, isFollowing)
                followButton?.visible()
                actionContainer?.gone()
                followButton?.setBackgroundResource(R.drawable.bg_follow_button_followed)
                followButton?.text = "已关注"
                followButton?.setTextColor(resources.getColor(com.taptap.sdk.common.R.color.tap_sdk_common_gray_07))

            }
        }

    /**
     * true maps to "0" and false maps to "1"; every tracking helper uses this as the
     * has_follow_btn value.
     */
    private fun hasFollowBtn(followBtn: Boolean) = if (followBtn) "0" else "1"

    companion object {

        /**
         * Both ids default to an empty string, and the argument keys must match the ones read in
         * onCreate.
         */
        fun newInstance(openId: String = "", unionId: String = ""): RelationLiteUserProfilePortraitFragment {
            val fragment = RelationLiteUserProfilePortraitFragment()
            val args = Bundle()
            args.putString("KEY_OPEN_ID", openId)
            args.putString("KEY_UNION_ID", unionId)
            fragment.arguments = args
            return fragment
        }
    }
}
