/*
 * Shows a landscape profile card for one user and lets the viewer follow, unfollow, invite them to
 * a game or open a chat. The fragment reads the open and union IDs from its arguments in onCreate.
 * It asks the shared activity view model for the profile in onViewCreated and renders each emitted
 * profile in registerObservers. Follow and unfollow results come on separate flows and, like the
 * profile, go through updateFollowingState, which picks one of three button layouts from the
 * following and followed-by flags. Every button shown or clicked submits a tracking event on page
 * "user_card".
 */
package com.taptap.sdk.relation.internal.ui.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.taptap.sdk.components.androidx.dialog.CommonDialogFragment
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.showToast
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.kit.internal.utils.dp
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.databinding.FragmentUserProfileLandscapeBinding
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
import com.taptap.sdk.relation.internal.ui.widgets.dialog.UnfollowDelegate
import com.taptap.sdk.relation.internal.utils.ViewUtils
import com.taptap.sdk.ui.arch.LifecycleAwareViewBinding
import com.taptap.sdk.ui.arch.inflateByReflect
import java.util.UUID
import kotlinx.coroutines.launch

/** 个人资料页-横版 */
internal class MessengerUserProfileLandscapeFragment : BaseMessengerFragment() {
  /**
   * The lambda inflates the landscape layout binding through inflateByReflect. onCreateView
   * returns its root as the fragment's view.
   */
  private val binding by
      LifecycleAwareViewBinding(
          {
            inflateByReflect(
                this,
                FragmentUserProfileLandscapeBinding::class.java,
            )
          },
      )

  /**
   * Both IDs stay empty until onCreate copies them from the arguments. They are passed as they are
   * to fetchUserProfile.
   */
  private var openId: String = ""
  private var unionId: String = ""
  /**
   * These hold the last known relation to the shown user. Click handlers read the fields when they
   * run rather than capturing a value, so tracking uses the current state.
   */
  private var isFollowing = false
  /**
   * Set only from the profile response. Follow and unfollow payloads carry no followed-by flag, so
   * their collectors reuse this stored value.
   */
  private var isFollowedBy = false
  /**
   * The sdkUserId of the latest profile. It is empty until the first profile arrives, and onResume
   * passes it to updateFollowingState.
   */
  private var userId: String = ""
  // True while the shown profile is a deleted or deactivated account.
  private var isUnavailable = false

  override val trackPage: String = "user_card"

  override val trackCtxMap: MutableMap<String, String> = mutableMapOf()

  companion object {
    /**
     * Stores the IDs under KEY_OPEN_ID and KEY_UNION_ID. onCreate reads the same literal keys, so
     * a rename must change both places.
     */
    fun newInstance(
        openId: String = "",
        unionId: String = "",
    ): MessengerUserProfileLandscapeFragment {
      return MessengerUserProfileLandscapeFragment().apply {
        arguments =
            Bundle().apply {
              putString("KEY_OPEN_ID", openId)
              putString("KEY_UNION_ID", unionId)
            }
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The "" default and the elvis cover both a missing key and missing arguments, so the fields
    // are never null.
    openId = arguments?.getString("KEY_OPEN_ID", "") ?: ""
    unionId = arguments?.getString("KEY_UNION_ID", "") ?: ""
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
    // When isFirstShown is false, this redraws from the stored fields. That also resubmits
    // exposure events for the buttons that end up visible.
    if (!isFirstShown && !isUnavailable) updateFollowingState(isFollowing, isFollowedBy, userId)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Grows the close button's touch area by 10dp on every side without changing its drawn size.
    ViewUtils.expandTouchArea(
        binding.profileClose,
        10.dp.toInt(),
        10.dp.toInt(),
        10.dp.toInt(),
        10.dp.toInt(),
    )
    binding.profileClose.setOnClickListener { activity?.finish() }
    // Only starts the request. The result arrives on userProfile, which registerObservers
    // collects.
    activityViewModel.fetchUserProfile(openId = openId, unionId = unionId)
  }

  override fun registerObservers() {
    // Runs for every emitted profile and reassigns all click listeners each time, replacing those
    // set by the previous emission.
    lifecycleScope.launch {
      activityViewModel.userProfile.collect { response ->
        isFollowing = response.friendship.following
        // Mutates the shared tracking context in place, so later events from this page carry the
        // card user and the follow-button flag.
        val ctx = trackCtxMap
        ctx.putAll(
            mapOf(
                "card_sdk_user_id" to response.user.sdkUserId,
                "has_follow_btn" to hasFollowBtn(isFollowing)))
        userId = response.user.sdkUserId
        isUnavailable = response.user.isDeleted || response.user.isDeactivated
        // 头像
        Glide.with(requireContext())
            .load(response.user.avatar)
            .circleCrop()
            .into(binding.profileUserAvatar)
        // 名字
        binding.profileUserName.text = response.user.name
        // 如果用户已删除或已停用
        if (response.user.isDeleted || response.user.isDeactivated) {
          binding.profileFollowButton.visible()
          binding.profileUserActionContainer.gone()
          binding.profileFollowButton.setBackgroundResource(
              R.drawable.bg_follow_button_followed)
          binding.profileFollowButton.text = "关闭"
          binding.profileFollowButton.setTextColor(
              resources.getColor(
                  com.taptap.sdk.common.R.color.tap_sdk_common_gray_07))
          binding.infoSection.gone()
          binding.profileFollowButton.setOnClickListener { activity?.finish() }
          return@collect
        }

        binding.profileUserInfoGameDuration.text = response.spentTips

        // completedCount 小于 0 或成就总数为 0 时不显示成就信息区
        if (response.achievement.completedCount >= 0 && response.achievement.achievementsTotal > 0
        ) {
          if (response.achievement.hasPlatinum) {
            binding.profileUserInfoAchievementIcon.setImageResource(
                R.drawable.profile_achievement_icon_platinum)
          } else {
            binding.profileUserInfoAchievementIcon.setImageResource(
                R.drawable.profile_achievement_icon)
          }
          // For example, 3 completed out of 20 gives "3/20". The icon switches to the platinum
          // drawable when hasPlatinum is set.
          binding.profileUserInfoAchievementText.text =
              "${response.achievement.completedCount}/${response.achievement.achievementsTotal}"
        } else {
          // The divider is hidden together with the achievement block so no stray separator
          // remains next to the play-time text.
          binding.profileUserInfoDivider.gone()
          binding.profileUserInfoAchievementContainer.gone()
        }
        // updateFollowingState below may hide this row again. It stays visible only in the
        // mutual-follow case.
        binding.profileUserActionContainer.visible()

        // Each click makes a fresh sendId, so a failure event can be matched to the exact attempt.
        binding.profileInviteContainer.setOnClickListener {
          // 邀请按钮点击
          userCardInviteClickEvent(sdkUserId = response.user.sdkUserId, isFollowing = isFollowing)
          val sendId = UUID.randomUUID().toString()

          activityViewModel.sendSharingMessage(
              listOf(response.user.sdkUserId),
              sendId = sendId,
              sharing =
                  MessageSharingReq(
                      messageParams = MessageParams("game_invite")),
              callback =
                  object : TapTapCallback<SendSharingMessageResult> {
                    // The failure reason is "" when the exception has no message. The page stays
                    // open, so the user can retry.
                    override fun onFail(exception: TapTapException) {
                      inviteMessageSendFailEvent(
                          sdkUserId = response.user.sdkUserId,
                          sendId = sendId,
                          failedReason = exception.message ?: "",
                          isFollowing = isFollowing)
                    }

                    override fun onSuccess(result: SendSharingMessageResult) {
                      // Submits one success event per entry in result.list, each with its own
                      // messageId.
                      result.list.forEach {
                        inviteMessageSendSuccessEvent(
                            sdkUserId = response.user.sdkUserId,
                            messageId = it.messageId,
                            isFollowing = isFollowing)
                      }
                      showToast("邀请成功")
                      // The activity?.finish() does nothing if the fragment is no longer attached
                      // when the delay ends.
                      runOnMainWithDelay(500) { // 延迟500ms 后关闭页面
                        activity?.finish()
                      }
                    }
                  })
        }
        // Stored before updateFollowingState so later follow and unfollow results keep the right
        // followed-by value.
        isFollowedBy = response.friendship.followedBy
        updateFollowingState(isFollowing, response.friendship.followedBy, response.user.sdkUserId)
        // Emits true while the viewer does not follow this user, and false once they do.
        activityViewModel.showUserProfileTips.emit(!isFollowing)
        // When following, the button opens an unfollow confirmation. Otherwise it follows at once.
        // In the mutual case this button is gone, and unfollowing goes through
        // profileUnfollowContainer instead.
        binding.profileFollowButton.setOnClickListener {
          if (isFollowing) {
            // 取关按钮点击
            userCardUnfollowBtnClickEvent(
                sdkUserId = response.user.sdkUserId,
                isFollowing = isFollowing,
            )
            // unfollowUser runs only from the delegate's onConfirm. The dialog is 300dp wide and
            // sized to its content in height.
            CommonDialogFragment.Builder((context as? AppCompatActivity)?.supportFragmentManager)
                .setDelegate(
                    UnfollowDelegate(
                        onConfirmClick = {
                          activityViewModel.unfollowUser(
                              response.user.sdkUserId, "user_card")
                        },
                    ))
                .putExtras(
                    "user_follow_dialog_user_id",
                    response.user.sdkUserId)
                .putExtras(
                    "user_follow_dialog_page", "user_card")
                .setWidth(300.dp.toInt())
                .setHeight(WindowManager.LayoutParams.WRAP_CONTENT)
                .build()
                .show()
          } else {
            // 关注按钮点击
            userCardFollowBtnClickEvent(
                sdkUserId = response.user.sdkUserId,
                isFollowing = isFollowing,
            )
            // The new state is not applied here. It comes back through followResult, which the
            // collector below handles.
            activityViewModel.followUser(response.user.sdkUserId, "user_card")
          }
        }

        // The unfollow entry inside the action row, visible only when both users follow each
        // other. It opens the same confirmation dialog as the follow button.
        binding.profileUnfollowContainer.setOnClickListener {
          // 取关按钮点击
          userCardUnfollowBtnClickEvent(
              sdkUserId = response.user.sdkUserId,
              isFollowing = isFollowing,
          )
          CommonDialogFragment.Builder((context as? AppCompatActivity)?.supportFragmentManager)
              .setDelegate(
                  UnfollowDelegate(
                      onConfirmClick = {
                        activityViewModel.unfollowUser(
                            response.user.sdkUserId, "user_card")
                      },
                  ))
              .putExtras("user_follow_dialog_page", "user_card")
              .putExtras(
                  "user_follow_dialog_user_id", response.user.sdkUserId)
              .setWidth(300.dp.toInt())
              .setHeight(WindowManager.LayoutParams.WRAP_CONTENT)
              .build()
              .show()
        }

        binding.profileChatContainer.setOnClickListener {
          userCardMessageBtnClickEvent(
              sdkUserId = response.user.sdkUserId,
              isFollowing = isFollowing,
          )
          // The current activity is finished first, then the messenger is started for this user.
          activity?.finish()
          TapRelationInternal.startMessenger(response.user.sdkUserId)
        }
      }
    }
    // Each follow result updates isFollowing and redraws with the stored isFollowedBy. The tips
    // flag is emitted from the payload before the redraw.
    lifecycleScope.launch {
      activityViewModel.followResult.collect { payload ->
        activityViewModel.showUserProfileTips.emit(!payload.following)
        isFollowing = payload.following
        updateFollowingState(payload.following, isFollowedBy, payload.sdkUserId)
      }
    }

    // Mirrors the follow collector. An unfollow payload with following false moves the card to the
    // plain follow button.
    lifecycleScope.launch {
      activityViewModel.unfollowResult.collect { payload ->
        activityViewModel.showUserProfileTips.emit(!payload.following)
        isFollowing = payload.following
        updateFollowingState(payload.following, isFollowedBy, payload.sdkUserId)
      }
    }
  }

  /**
   * For example, (true, true) hides the follow button and shows message, invite and unfollow in
   * the action row. (false, any) shows the white-text unfollowed-style button. (true, false) shows
   * the grey followed-style button. Each branch submits exposure events only for the controls it
   * makes visible.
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
      binding.profileFollowButton.setTextColor(
          resources.getColor(com.taptap.sdk.common.R.color.tap_sdk_extension_buttonlabel_white))
    } else {
      userCardUnfollowBtnExposeEvent(userId, isFollowing)
      binding.profileFollowButton.visible()
      binding.profileUserActionContainer.gone()

      binding.profileFollowButton.setBackgroundResource(R.drawable.bg_follow_button_followed)
      binding.profileFollowButton.text = "已关注"

      binding.profileFollowButton.setTextColor(
          resources.getColor(com.taptap.sdk.common.R.color.tap_sdk_common_gray_07))
    }
  }

  /**
   * Returns "1" when the viewer does not follow (the follow button is shown) and "0" when they do.
   * Tracking context sends it as a string.
   */
  private fun hasFollowBtn(hasFollow: Boolean): String {
    return if (!hasFollow) {
      "1"
    } else {
      "0"
    }
  }

  /** 发送邀请信息失败 */
  private fun inviteMessageSendFailEvent(
      sdkUserId: String,
      sendId: String,
      failedReason: String,
      isFollowing: Boolean
  ) {
    // The failure reason goes in args and the locally generated sendId in extras, since no message
    // ID exists for a failed send.
    InviteMessageSendFailEvent.Builder()
        .action("messageSendFail")
        .page("user_card")
        .objectType("invite_game_online_btn")
        .putArgs("failed_reason", failedReason)
        .putCtx("has_follow_btn", hasFollowBtn(isFollowing))
        .putCtx("card_sdk_user_id", sdkUserId)
        .putExtras("message_type", "message_invite_game_online")
        .putExtras("send_message_id", sendId)
        .build()
        .submit()
  }

  /** 发送邀请信息成功 */
  private fun inviteMessageSendSuccessEvent(
      sdkUserId: String,
      messageId: String,
      isFollowing: Boolean,
  ) {
    // Unlike the failure event, this one adds ui_style_type "horizontal_screen" to the context and
    // records the server messageId.
    InviteMessageSendSuccessEvent.Builder()
        .action("messageSendSuccess")
        .page("user_card")
        .objectType("invite_game_online_btn")
        .putCtx("ui_style_type", "horizontal_screen")
        .putCtx("has_follow_btn", hasFollowBtn(isFollowing))
        .putCtx("card_sdk_user_id", sdkUserId)
        .putExtras("message_type", "message_invite_game_online")
        .putExtras("message_id", messageId)
        .build()
        .submit()
  }

  /**
   * Exposure of the invite button, submitted only from the mutual-follow branch of
   * updateFollowingState.
   */
  private fun userCardInviteExposeEvent(sdkUserId: String, isFollowing: Boolean) {
    UserCardInviteBtnExposeEvent.Builder()
        .action("view")
        .page("user_card")
        .putCtx("has_follow_btn", hasFollowBtn(isFollowing))
        .putCtx("card_sdk_user_id", sdkUserId)
        .objectType("invite_game_online_btn")
        .build()
        .submit()
  }

  /**
   * Called on every invite click before the send starts, so it is logged even when the send later
   * fails.
   */
  private fun userCardInviteClickEvent(sdkUserId: String, isFollowing: Boolean) {
    UserCardInviteBtnClickEvent.Builder()
        .action("click")
        .page("user_card")
        .putCtx("has_follow_btn", hasFollowBtn(isFollowing))
        .putCtx("card_sdk_user_id", sdkUserId)
        .objectType("invite_game_online_btn")
        .build()
        .submit()
  }

  /**
   * Exposure of the chat button, shown only when both users follow each other.
   */
  private fun userCardMessageBtnExposeEvent(sdkUserId: String, isFollowing: Boolean) {
    UserCardMessageBtnExposeEvent.Builder()
        .action("view")
        .page("user_card")
        .putCtx("has_follow_btn", hasFollowBtn(isFollowing))
        .putCtx("card_sdk_user_id", sdkUserId)
        .objectType("message_btn")
        .build()
        .submit()
  }

  /**
   * Logged before the activity finishes and the messenger starts, with objectType "message_btn".
   */
  private fun userCardMessageBtnClickEvent(sdkUserId: String, isFollowing: Boolean) {
    UserCardMessageBtnExposeEvent.Builder()
        .action("click")
        .page("user_card")
        .putCtx("has_follow_btn", hasFollowBtn(isFollowing))
        .putCtx("card_sdk_user_id", sdkUserId)
        .objectType("message_btn")
        .build()
        .submit()
  }

  /**
   * Exposure of the follow button while the viewer is not following. has_follow_btn is then always
   * "1".
   */
  private fun userCardFollowBtnExposeEvent(sdkUserId: String, isFollowing: Boolean) {
    UserCardFollowBtnExposeEvent.Builder()
        .action("view")
        .page("user_card")
        .putCtx("has_follow_btn", hasFollowBtn(isFollowing))
        .putCtx("card_sdk_user_id", sdkUserId)
        .objectType("follow_btn")
        .build()
        .submit()
  }

  /**
   * Logged before followUser is called, using the state as it was before the click.
   */
  private fun userCardFollowBtnClickEvent(sdkUserId: String, isFollowing: Boolean) {
    UserCardFollowBtnClickEvent.Builder()
        .action("click")
        .page("user_card")
        .putCtx("has_follow_btn", hasFollowBtn(isFollowing))
        .putCtx("card_sdk_user_id", sdkUserId)
        .objectType("follow_btn")
        .build()
        .submit()
  }

  /**
   * Shares the follow exposure event type. The objectType "not_follow_btn" tells the unfollow
   * control apart.
   */
  private fun userCardUnfollowBtnExposeEvent(sdkUserId: String, isFollowing: Boolean) {
    UserCardFollowBtnExposeEvent.Builder()
        .action("view")
        .page("user_card")
        .putCtx("has_follow_btn", hasFollowBtn(isFollowing))
        .putCtx("card_sdk_user_id", sdkUserId)
        .objectType("not_follow_btn")
        .build()
        .submit()
  }

  /**
   * Logged when the unfollow dialog opens, not when it is confirmed, so a cancelled dialog still
   * counts as a click.
   */
  private fun userCardUnfollowBtnClickEvent(sdkUserId: String, isFollowing: Boolean) {
    UserCardFollowBtnClickEvent.Builder()
        .action("click")
        .page("user_card")
        .putCtx("has_follow_btn", hasFollowBtn(isFollowing))
        .putCtx("card_sdk_user_id", sdkUserId)
        .objectType("not_follow_btn")
        .build()
        .submit()
  }
}
