/*
 * What the androidx profile card shows about a user, and the card's rows for it: header, play
 * time, achievements, the leaderboard rank when there is one, then a close button (own, deleted or
 * deactivated account), the invite/chat/unfollow row (a followed user) or the follow button. The
 * rows use the support card's row layouts, the landscape ones for a landscape screen orientation.
 */
package com.taptap.sdk.profile.androidx.internal.ui

import android.content.pm.ActivityInfo
import android.view.ViewGroup
import com.taptap.sdk.components.androidx.dialog.CommonDialogFragment
import com.taptap.sdk.kit.internal.extensions.toPx
import com.taptap.sdk.profile.R
import com.taptap.sdk.profile.androidx.internal.viewmodel.UserProfileViewModel
import com.taptap.sdk.profile.support.internal.ui.UnfollowDelegate

/**
 * This is the profile flattened into plain fields. calculateItems rebuilds the whole row list from
 * it on every call.
 */
internal data class UserProfileState(
    val name: String,
    val avatar: String,
    val color: String,
    val backgroundUrl: String?,
    val spentTips: String,
    val completedCount: Int,
    val achievementsTotal: Int,
    val hasPlatinum: Boolean,
    val leaderboardName: String,
    val leaderboardId: String,
    val rank: Int?,
    val rankDisplay: String?,
    val following: Boolean,
    val followedBy: Boolean,
    val sdkUserId: String,
    val deleted: Boolean,
    val deactivated: Boolean,
    val isSelf: Boolean,
) {
    /**
     * The rows are returned in display order. The fragment and view model are only captured by
     * click callbacks and are not used while the list is built.
     */
    fun calculateItems(
        fragment: UserProfileFragment,
        viewModel: UserProfileViewModel,
        screenOrientation: Int,
    ): List<Any> {
        // Only LANDSCAPE and SENSOR_LANDSCAPE select landscape layouts, so every other orientation
        // value, reverse landscape included, gets the portrait rows.
        val landscape = screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
            screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        val items = mutableListOf<Any>(
            HeaderRow(
                if (landscape) R.layout.support_item_user_profile_header_landscape else R.layout.support_item_user_profile_header_portrait,
                if (deleted || deactivated) "该账号已注销" else name,
                avatar,
                backgroundUrl,
            ),
            TextRow(
                if (landscape) R.layout.support_item_user_profile_game_duration_landscape else R.layout.support_item_user_profile_game_duration_portrait,
                R.id.item_user_profile_game_duration_label, R.id.item_user_profile_game_duration_value,
                "游戏时长", spentTips,
            ),
            AchievementRow(
                if (landscape) R.layout.support_item_user_profile_achievement_landscape else R.layout.support_item_user_profile_achievement_portrait,
                hasPlatinum, "$completedCount/$achievementsTotal",
            ),
        )
        // An empty leaderboardId leaves out the leaderboard row. Otherwise the value prefers
        // rankDisplay, then the numeric rank, then "-", so a null rankDisplay with rank 12 shows
        // "12".
        if (leaderboardId.isNotEmpty()) {
            items += TextRow(
                if (landscape) R.layout.support_item_user_profile_leaderboard_landscape else R.layout.support_item_user_profile_leaderboard_portrait,
                R.id.item_user_profile_leaderboard_rank_name, R.id.item_user_profile_leaderboard_rank_value,
                leaderboardName, rankDisplay ?: rank?.toString() ?: "-",
            )
        }
        val followLayout =
            if (landscape) R.layout.support_item_user_profile_follow_button_landscape else R.layout.support_item_user_profile_follow_button_portrait
        // The order of the branches matters: a deleted, deactivated or own account gets the close
        // button even when following is true.
        items += when {
            // The close button uses the followed look, and tapping it only hides the card.
            deleted || deactivated || isSelf -> FollowRow(followLayout, "关闭", true) { fragment.hide() }
            // Invite calls inviteGame and then hides the card, while chat leaves the card open.
            // Unfollow first opens a 300-wide confirmation dialog, and only its delegate calls
            // viewModel.unfollow.
            following -> RelationRow(
                onInvite = {
                    viewModel.inviteGame(sdkUserId)
                    fragment.hide()
                },
                onChat = { viewModel.chatFriend(sdkUserId) },
                onUnfollow = {
                    CommonDialogFragment.Builder(fragment.parentFragmentManager)
                        .setDelegate(UnfollowDelegate({ viewModel.unfollow(sdkUserId) }))
                        .putExtras(UnfollowDelegate.USER_FOLLOW_DIALOG_USER_ID, sdkUserId)
                        .putExtras(UnfollowDelegate.USER_FOLLOW_DIALOG_PAGE, "user_card")
                        .setWidth(toPx(300f))
                        .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                        .build()
                        .show()
                },
            )
            else -> FollowRow(followLayout, "关注", false) { viewModel.follow(sdkUserId) }
        }
        return items
    }
}
