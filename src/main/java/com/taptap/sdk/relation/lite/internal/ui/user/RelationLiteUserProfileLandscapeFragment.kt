/*
 * Shows a user's profile card in landscape, lets the viewer follow, unfollow or invite that user,
 * and submits a tracking event for each button shown or pressed. The open and union ids reach the
 * fragment through the arguments that newInstance builds, and onCreate reads them back.
 * onViewCreated binds the views and requests the profile, and the callback passes the result to
 * handleUserProfile, which fills the card, wires the buttons and stores the friendship flags in
 * isFollowing and isFollowedBy. The profile load, the data store collectors and onResume all share
 * those two flags. Every change is drawn through updateFollowingState, which picks one of three
 * button layouts.
 */
package com.taptap.sdk.relation.lite.internal.ui.user

import android.annotation.SuppressLint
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
import com.taptap.sdk.kit.internal.utils.dp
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
import com.taptap.sdk.relation.lite.internal.ui.widgets.CircleTransform
import com.taptap.sdk.relation.lite.internal.ui.widgets.dialog.UnfollowConfirmDialog
import com.taptap.sdk.relation.lite.internal.utils.ViewUtils
import java.util.UUID
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.serialization.serializer

class RelationLiteUserProfileLandscapeFragment : BaseMessengerFragment() {
    /**
     * Both ids default to the empty string and stay empty when the argument is missing, so
     * getUserProfile never receives null.
     */
    private var openId: String = ""
    private var unionId: String = ""
    /**
     * Only handleUserProfile fills this, from the loaded profile; before that, onResume passes an
     * empty id to updateFollowingState.
     */
    private var userId: String = ""

    /**
     * Also passed to UnfollowConfirmDialog.newInstance together with the user id.
     */
    override val trackPage = "user_card"

    override val layoutRes = R.layout.relation_lite_fragment_user_profile_landscape

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the same keys that newInstance writes; renaming a key on only one side leaves the
        // id empty.
        openId = arguments?.getString("KEY_OPEN_ID", "") ?: ""
        unionId = arguments?.getString("KEY_UNION_ID", "") ?: ""
    }

    private var closeIcon: View? = null
    private var userAvatar: ImageView? = null
    private var userName: TextView? = null
    internal var followButton: TextView? = null
    internal var actionContainer: ViewGroup? = null
    private var infoSection: ViewGroup? = null

    private var gameDuration: TextView? = null
    private var achievementIcon: ImageView? = null
    private var achievementText: TextView? = null
    private var achievementContainer: ViewGroup? = null
    private var unfollowContainer: ViewGroup? = null
    private var userInfoDivider: View? = null
    private var inviteContainer: ViewGroup? = null

    /**
     * isFollowing is written by the profile load, the follow callback and both data store
     * collectors, but isFollowedBy is set only from the profile, so the collectors reuse the value
     * loaded earlier.
     */
    internal var isFollowing: Boolean = false
    internal var isFollowedBy: Boolean = false

    @SuppressLint("SetTextI18n")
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

        // Widens the close icon's touch target by 10 dp on every side without changing its drawn
        // size.
        closeIcon?.let { closeIcon ->
            with(ViewUtils) { closeIcon.expandTouchArea(
                10.dp.toInt(),
                10.dp.toInt(),
                10.dp.toInt(),
                10.dp.toInt()
            ) }
        }

        closeIcon?.setDebounceClickListener {
            activity?.finish()
        }

        // 获取用户信息
        RelationLiteRepository.getUserProfile(
            openId,
            unionId,
            object : TapTapCallback<UserProfile> {
                override fun onSuccess(result: UserProfile) {
                    // Wrapped in runOnMain because handleUserProfile changes views.
                    runOnMain {
                        handleUserProfile(result)
                    }
                }

                override fun onFail(exception: TapTapException) {
                    // On failure nothing is rendered, and no listener is attached except the one
                    // on the close icon.
                    showToast(exception.message)
                }
            }
        )

        registerObservers()
    }

    override fun onResume() {
        super.onResume()
        // On the first show the state comes from handleUserProfile; on later resumes the stored
        // flags are drawn again, which also submits the matching expose events again.
        if (!isFirstShown) {
            updateFollowingState(isFollowing, isFollowedBy, userId)
        }
    }

    private fun registerObservers() {
        lifecycleScope.launch {
            // collectLatest handles only the newest result. A result with following true emits
            // false to showUserProfileTips, then stores the flag and redraws it with the
            // isFollowedBy value loaded earlier.
            RelationLiteDataStore.followResult.collectLatest {
                RelationLiteDataStore.showUserProfileTips.emit(!it.following)
                isFollowing = it.following
                updateFollowingState(it.following, isFollowedBy, it.sdkUserId)
            }
        }

        lifecycleScope.launch {
            // Handled the same way as follow results; the emitted object carries its own following
            // flag, so one path serves both directions.
            RelationLiteDataStore.unfollowResult.collectLatest {
                RelationLiteDataStore.showUserProfileTips.emit(!it.following)
                isFollowing = it.following
                updateFollowingState(it.following, isFollowedBy, it.sdkUserId)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    internal fun handleUserProfile(userProfile: UserProfile) {
        // 设置信息点位属性
        trackCtxMap.putAll(
            mapOf(
                "card_sdk_user_id" to userProfile.user.sdkUserId,
                "has_follow_btn" to hasFollowBtn(userProfile.friendship.following)
            )
        )

        // Kept so that onResume can redraw the state for the same user.
        userId = userProfile.user.sdkUserId

        userAvatar?.let {
            // Picasso loads the avatar and crops it to a circle through CircleTransform before
            // putting it into the view.
            Picasso.with(activity).load(userProfile.user.avatar)
                .transform(CircleTransform())
                .into(it)
        }
        userName?.text = userProfile.user.name

        /**
         * 如果用户被删除或被封禁，隐藏游玩时长，显示关闭
         */
        if (userProfile.user.isDeleted || userProfile.user.isDeactivated) { // 用户已删除或者被封禁
            // For a deleted or deactivated account, the follow button becomes a gray "关闭" button
            // that finishes the activity. The early return skips achievements, the invite and
            // follow listeners and updateFollowingState, so isFollowing keeps its previous value.
            followButton?.visible()
            actionContainer?.gone()
            followButton?.setBackgroundResource(R.drawable.bg_follow_button_followed)
            followButton?.text = "关闭"
            followButton?.setTextColor(resources.getColor(com.taptap.sdk.common.R.color.tap_sdk_common_gray_07))
            infoSection?.gone()
            followButton?.setOnClickListener { activity?.finish() }
            return
        }

        gameDuration?.text = userProfile.spentTips
        // With completedCount 3 and achievementsTotal 10 the text reads "3/10". A negative count
        // or a total of 0 hides both the divider and the achievement row.
        if (userProfile.achievement.completedCount < 0 ||
            userProfile.achievement.achievementsTotal <= 0
        ) {
            userInfoDivider?.gone()
            achievementContainer?.gone()
        } else {
            // 白金徽章有区别
            if (userProfile.achievement.hasPlatinum) {
                achievementIcon?.setImageResource(R.drawable.profile_achievement_icon_platinum)
            } else {
                achievementIcon?.setImageResource(R.drawable.profile_achievement_icon)
            }
            achievementText?.text = "${userProfile.achievement.completedCount}/${userProfile.achievement.achievementsTotal}"
        }

        // Shown here, but the updateFollowingState call below hides it again unless both users
        // follow each other.
        actionContainer?.visible()

        inviteContainer?.setDebounceClickListener {
            // Tracked with the value isFollowing has at click time, which the collectors may have
            // changed since the profile loaded.
            userCardInviteClickEvent(userProfile.user.sdkUserId, isFollowing)
            // A new id for each click. The same value goes into the request and into the success
            // or fail event, so the two can be matched.
            val sendId = UUID.randomUUID().toString()
            val messageSharingReq = MessageSharingReq(
                messageParams = MessageParams("game_invite")
            )
            // If encoding throws, the error is logged and the literal "json convert error" is sent
            // as sharing.
            val messageSharingJson = try {
                TapJson.json.encodeToString(
                    TapJson.json.serializersModule.serializer<MessageSharingReq>(),
                    messageSharingReq
                )
            } catch (e: Exception) {
                TapLogger.loge("TapJson", throwable = e)
                null
            } ?: "json convert error"
            RelationLiteRepository.sendSharingMessage(
                MessageShareRequest(
                    threadId = userProfile.user.sdkUserId,
                    threadType = "user",
                    sharing = messageSharingJson,
                    sendId = sendId,
                ),
                object : TapTapCallback<SendSharingMessageResult> {
                    override fun onSuccess(result: SendSharingMessageResult) {
                        // The success event is submitted first, then the hosting activity is
                        // finished, then the "邀请成功" toast is shown.
                        inviteMessageSendSuccessEvent(userProfile.user.sdkUserId, sendId, isFollowing)
                        activity?.finish()
                        showToast("邀请成功")
                    }

                    override fun onFail(exception: TapTapException) {
                        // getErrorMessage receives "邀请失败" as its fallback text. The tracked
                        // failure reason uses exception.message, or an empty string when that is
                        // null.
                        showToast(exception.getErrorMessage("邀请失败"))
                        inviteMessageSendFailEvent(
                            userProfile.user.sdkUserId,
                            sendId,
                            exception.message ?: "",
                            isFollowing
                        )
                    }
                }
            )
        }

        // The flags are stored before updateFollowingState so that onResume and the collectors
        // later start from the same values that are drawn now.
        isFollowing = userProfile.friendship.following
        isFollowedBy = userProfile.friendship.followedBy
        updateFollowingState(userProfile.friendship.following, userProfile.friendship.followedBy, userProfile.user.sdkUserId)

        // Launched on dataStoreScope rather than lifecycleScope; it emits true when the viewer
        // does not yet follow the user.
        dataStoreScope.launch {
            RelationLiteDataStore.showUserProfileTips.emit(!userProfile.friendship.following)
        }

        // One button serves both directions. While following, it tracks an unfollow click and
        // opens the confirm dialog; otherwise it tracks a follow click and calls followUser
        // directly. It reads isFollowing at click time, so the collectors' updates decide the
        // branch.
        followButton?.setOnClickListener {
            if (isFollowing) {
                userCardUnfollowBtnClickEvent(userProfile.user.sdkUserId, isFollowing)
                UnfollowConfirmDialog.newInstance(userProfile.user.sdkUserId, trackPage)
                    .show(activity?.fragmentManager, "")
            } else {
                userCardFollowBtnClickEvent(userProfile.user.sdkUserId, isFollowing)
                RelationLiteRepository.followUser(
                    UserFollowRequest(userProfile.user.sdkUserId),
                    object : TapTapCallback<FriendsFollowItem> {
                        override fun onSuccess(result: FriendsFollowItem) {
                            // Only the flag changes here; this callback does not touch any view.
                            isFollowing = result.following
                        }

                        override fun onFail(exception: TapTapException) {
                            showToast(exception.message)
                        }
                    }
                )
            }
        }

        // The unfollow entry inside the action container, which shows only in the mutual-follow
        // layout; it opens the same dialog as the follow button's following branch.
        unfollowContainer?.setDebounceClickListener {
            userCardUnfollowBtnClickEvent(userProfile.user.sdkUserId, isFollowing)
            UnfollowConfirmDialog.newInstance(userProfile.user.sdkUserId, trackPage)
                .show(activity?.fragmentManager, "")
        }
    }

    /**
     * Inverted encoding for has_follow_btn: following true gives "0" (no follow button needed) and
     * false gives "1".
     */
    private fun hasFollowBtn(following: Boolean): String {
        return if (following) "0" else "1"
    }

    // region track event
    /**
     * [view]个人卡片关注按钮曝光
     */
    internal fun userCardFollowBtnExposeEvent(
        cardSdkUserId: String,
        isFollowing: Boolean
    ) {
        // A view event on page user_card with objectType "follow_btn", carrying has_follow_btn and
        // the card user's id in the context.
        UserCardFollowBtnExposeEvent.Builder()
            .action("view")
            .page("user_card")
            .putCtx(
                "has_follow_btn",
                hasFollowBtn(isFollowing)
            )
            .putCtx("card_sdk_user_id", cardSdkUserId)
            .objectType("follow_btn")
            .build()
            .submit()
    }

    /**
     * [click]个人卡片关注按钮点击
     */
    private fun userCardFollowBtnClickEvent(
        cardSdkUserId: String,
        isFollowing: Boolean
    ) {
        // The click counterpart of the expose event above, with the same context keys and
        // objectType.
        UserCardFollowBtnClickEvent.Builder()
            .action("click")
            .page("user_card")
            .putCtx(
                "has_follow_btn",
                hasFollowBtn(isFollowing)
            )
            .putCtx("card_sdk_user_id", cardSdkUserId)
            .objectType("follow_btn")
            .build()
            .submit()
    }

    /**
     * [view]个人卡片邀请按钮曝光
     */
    internal fun userCardInviteExposeEvent(
        cardSdkUserId: String,
        isFollowing: Boolean
    ) {
        // Exposure of the invite button, objectType "invite_game_online_btn"; updateFollowingState
        // submits it only in the mutual-follow branch.
        UserCardInviteBtnExposeEvent.Builder()
            .action("view")
            .page("user_card")
            .putCtx(
                "has_follow_btn",
                hasFollowBtn(isFollowing)
            )
            .putCtx("card_sdk_user_id", cardSdkUserId)
            .objectType("invite_game_online_btn")
            .build()
            .submit()
    }

    /**
     * [click]个人卡片邀请按钮点击
     */
    private fun userCardInviteClickEvent(
        cardSdkUserId: String,
        isFollowing: Boolean
    ) {
        // Submitted from the invite listener before the request is built.
        UserCardInviteBtnClickEvent.Builder()
            .action("click")
            .page("user_card")
            .putCtx(
                "has_follow_btn",
                hasFollowBtn(isFollowing)
            )
            .putCtx("card_sdk_user_id", cardSdkUserId)
            .objectType("invite_game_online_btn")
            .build()
            .submit()
    }

    /**
     * [messageSendSuccess] - 邀请上线发送成功
     */
    internal fun inviteMessageSendSuccessEvent(
        cardSdkUserId: String,
        sendMessageId: String,
        isFollowing: Boolean
    ) {
        // Unlike the other events, this one also sets ui_style_type to "horizontal_screen". The
        // message type and the per-click send id go into extras rather than the context.
        InviteMessageSendSuccessEvent.Builder()
            .action("messageSendSuccess")
            .page("user_card")
            .objectType("invite_game_online_btn")
            .putCtx("ui_style_type", "horizontal_screen")
            .putCtx(
                "has_follow_btn",
                hasFollowBtn(isFollowing)
            )
            .putCtx("card_sdk_user_id", cardSdkUserId)
            .putExtras("message_type", "message_invite_game_online")
            .putExtras("send_message_id", sendMessageId)
            .build()
            .submit()
    }

    /**
     * [messageSendFail] - 邀请上线发送失败
     */
    internal fun inviteMessageSendFailEvent(
        cardSdkUserId: String,
        sendMessageId: String,
        failedReason: String,
        isFollowing: Boolean
    ) {
        // The failure reason goes into args, while the context and extras match the success event,
        // so both can be joined on send_message_id.
        InviteMessageSendFailEvent.Builder()
            .action("messageSendFail")
            .page("user_card")
            .objectType("invite_game_online_btn")
            .putArgs("failed_reason", failedReason)
            .putCtx(
                "has_follow_btn",
                hasFollowBtn(isFollowing)
            )
            .putCtx("card_sdk_user_id", cardSdkUserId)
            .putExtras("message_type", "message_invite_game_online")
            .putExtras("send_message_id", sendMessageId)
            .build()
            .submit()
    }

    /**
     * [view]个人卡片取消关注按钮曝光
     */
    internal fun userCardUnfollowBtnExposeEvent(
        cardSdkUserId: String,
        isFollowing: Boolean
    ) {
        // Uses the follow expose event class and differs only by objectType "not_follow_btn".
        UserCardFollowBtnExposeEvent.Builder()
            .action("view")
            .page("user_card")
            .putCtx(
                "has_follow_btn",
                hasFollowBtn(isFollowing)
            )
            .putCtx("card_sdk_user_id", cardSdkUserId)
            .objectType("not_follow_btn")
            .build()
            .submit()
    }

    /**
     * [click]个人卡片取消关注按钮点击
     */
    private fun userCardUnfollowBtnClickEvent(
        cardSdkUserId: String,
        isFollowing: Boolean
    ) {
        // Also uses the follow click event class, with objectType "not_follow_btn". Both the
        // follow button and the unfollow container call it.
        UserCardFollowBtnClickEvent.Builder()
            .action("click")
            .page("user_card")
            .putCtx(
                "has_follow_btn",
                hasFollowBtn(isFollowing)
            )
            .putCtx("card_sdk_user_id", cardSdkUserId)
            .objectType("not_follow_btn")
            .build()
            .submit()
    }
    // endregion

    companion object {
        fun newInstance(
            openId: String = "",
            unionId: String = ""
        ): RelationLiteUserProfileLandscapeFragment {
            // The ids go into arguments, which Android restores when it recreates the fragment,
            // and onCreate reads them back under the same keys.
            return RelationLiteUserProfileLandscapeFragment().apply {
                this.arguments = Bundle().apply {
                    putString("KEY_OPEN_ID", openId)
                    putString("KEY_UNION_ID", unionId)
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    internal fun updateFollowingState(isFollowing: Boolean, isFollowedBy: Boolean, sdkUserId: String) = runOnMain {
        if (isFollowing && isFollowedBy) { // 互相关注
            followButton?.gone()
            actionContainer?.visible()
            // In the mutual layout both the invite and the unfollow entries are visible, so both
            // expose events are submitted.
            userCardInviteExposeEvent(sdkUserId, isFollowing)
            userCardUnfollowBtnExposeEvent(sdkUserId, isFollowing)
        } else if (!isFollowing) { // 我没关注
            // The expose event is submitted before the views change, with isFollowing false, so
            // has_follow_btn is "1".
            userCardFollowBtnExposeEvent(sdkUserId, isFollowing)
            followButton?.visible()
            actionContainer?.gone()
            followButton?.setBackgroundResource(R.drawable.bg_follow_button_unfollowed)
            followButton?.text = "关注"
            followButton?.setTextColor(resources.getColor(com.taptap.sdk.common.R.color.tap_sdk_extension_buttonlabel_white))
        } else { // 我关注，但没被关注
            // Only the unfollow exposure is tracked here, because tapping "已关注" leads to the
            // unfollow confirm dialog.
            userCardUnfollowBtnExposeEvent(sdkUserId, isFollowing)
            followButton?.visible()
            actionContainer?.gone()
            followButton?.setBackgroundResource(R.drawable.bg_follow_button_followed)
            followButton?.text = "已关注"
            followButton?.setTextColor(resources.getColor(com.taptap.sdk.common.R.color.tap_sdk_common_gray_07))
        }
    }
}
