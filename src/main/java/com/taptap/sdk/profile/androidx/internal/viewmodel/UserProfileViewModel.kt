/*
 * Loads a user's profile card from the repository into one observable UI state, then applies
 * follow, unfollow and leaderboard-selection changes to that state. getUserProfile has to succeed
 * first, because it moves the state from Loading to Success. Every later change edits that Success
 * value and leaves Loading or Error untouched. Network calls run in viewModelScope, so they are
 * cancelled when the ViewModel is cleared. Invite, chat and leaderboard-filter actions go to
 * optional services found through ServiceManager, and they do nothing when a service is not
 * available.
 */
package com.taptap.sdk.profile.androidx.internal.viewmodel

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.taptap.sdk.common.network.throwable.TapNetworkException
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.callback.LeaderboardCallback
import com.taptap.sdk.kit.internal.extensions.showToast
import com.taptap.sdk.kit.internal.utils.NetworkUtil
import com.taptap.sdk.leaderboard.api.LeaderboardService
import com.taptap.sdk.profile.androidx.internal.ui.UserProfileState
import com.taptap.sdk.profile.internal.repo.UserProfileRepository
import com.taptap.sdk.profile.internal.track.event.DefaultTrackEvent
import com.taptap.sdk.profile.internal.ui.UiState
import com.taptap.sdk.profile.internal.utils.LoginHelper
import com.taptap.sdk.relation.api.RelationService
import com.taptap.sdk.servicemanager.ServiceManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class UserProfileViewModel(
    private val repository: UserProfileRepository
) : ViewModel() {

    /**
     * Resolved on first use and cached even when null, so if no RelationService is registered
     * then, inviteGame and chatFriend stay no-ops for this ViewModel's lifetime.
     */
    private val relationService: RelationService? by lazy {
        ServiceManager.getService(RelationService::class.java)
    }

    private val leaderboardService: LeaderboardService? by lazy {
        ServiceManager.getService(LeaderboardService::class.java)
    }

    /**
     * Starts in Loading so observers show a loading state before any profile arrives; only this
     * private flow is written, and callers get the read-only view.
     */
    private val _userProfileState = MutableStateFlow<UiState<UserProfileState>>(UiState.Loading)
    val userProfileState: StateFlow<UiState<UserProfileState>> = _userProfileState.asStateFlow()

    // 错误提示
    private fun showErrorToast(e: Throwable, defaultMsg: String) {
        // The connectivity check comes first, so when offline the no-network text replaces both
        // the server message and the caller's default.
        if (!NetworkUtil.isNetworkAvailable(TapTapKit.context)) {
            showToast("当前无网络连接")
        } else if (e is TapNetworkException) {
            // Server-side failures carry their own message in err.msg, which is shown instead of
            // defaultMsg.
            showToast(e.err.msg)
        } else {
            showToast(defaultMsg)
        }
    }

    // 拉取用户主页信息
    fun getUserProfile(openId: String, unionId: String) {
        // Computed from the ids alone before launching, and stored with the profile once it loads.
        val isSelfUser = LoginHelper.isPlayerSelf(openId, unionId)
        // Reset synchronously so a repeated call shows Loading instead of the previous profile or
        // error while the new request runs.
        _userProfileState.value = UiState.Loading

        viewModelScope.launch {
            try {
                val remote = repository.getUserProfile(openId, unionId)

                // Optional remote parts get defaults here: a missing background color, leaderboard
                // name or id becomes an empty string, missing friendship flags become false, and
                // rank fields stay null.
                _userProfileState.value = UiState.Success(
                    UserProfileState(
                        name = remote.user.name,
                        avatar = remote.user.avatar,
                        color = remote.user.backgroundImage?.color.orEmpty(),
                        backgroundUrl = remote.user.backgroundImage?.url,
                        spentTips = remote.spentTips,
                        completedCount = remote.achievement.completedCount,
                        achievementsTotal = remote.achievement.achievementsTotal,
                        hasPlatinum = remote.achievement.hasPlatinum,
                        leaderboardName = remote.leaderboard?.leaderboardName.orEmpty(),
                        leaderboardId = remote.leaderboard?.leaderboardId.orEmpty(),
                        rank = remote.leaderboard?.score?.rank,
                        rankDisplay = remote.leaderboard?.score?.rankDisplay,
                        following = remote.friendship.following ?: false,
                        followedBy = remote.friendship.followedBy ?: false,
                        sdkUserId = remote.user.sdkUserId,
                        deleted = remote.user.isDeleted,
                        deactivated = remote.user.isDeactivated,
                        isSelf = isSelfUser
                    )
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                // Error keeps the exception's message, or the fixed text when that message is
                // null; the toast picks its own wording separately.
                _userProfileState.value = UiState.Error(e.message ?: "获取用户信息失败")
                showErrorToast(e, "获取用户信息失败")
            }
        }
    }

    // 关注
    fun follow(userId: String) {
        viewModelScope.launch {
            try {
                val remote = repository.follow(userId)
                _userProfileState.update {
                    // If the profile never loaded or failed, the follow result is dropped and no
                    // tracking event is sent.
                    if (it !is UiState.Success) return@update it
                    DefaultTrackEvent.Builder(
                        "follow"
                    ).page("user_card")
                        .objectType("user")
                        .putExtras("follow_sdk_user_id", userId)
                        .build()
                        .submit()
                    // Both relation flags are taken from the server response instead of being
                    // toggled locally, so the card also reflects whether the other user follows
                    // back.
                    it.copy(
                        data = it.data.copy(
                            following = remote.following,
                            followedBy = remote.followedBy
                        )
                    )
                }
            } catch (e: Throwable) {
                // A failed follow leaves the state unchanged and only shows a toast.
                showErrorToast(e, "关注失败")
            }
        }
    }

    // 取关
    fun unfollow(userId: String) {
        viewModelScope.launch {
            try {
                val remote = repository.unfollow(userId)
                _userProfileState.update {
                    // Same guard as follow: without a loaded profile the result is ignored and
                    // nothing is tracked.
                    if (it !is UiState.Success) return@update it
                    DefaultTrackEvent.Builder(
                        "not_follow"
                    ).page("user_card")
                        .objectType("user")
                        .putExtras("follow_sdk_user_id", userId)
                        .build()
                        .submit()
                    it.copy(
                        data = it.data.copy(
                            following = remote.following,
                            followedBy = remote.followedBy
                        )
                    )
                }
            } catch (e: Throwable) {
                showErrorToast(e, "取关失败")
            }
        }
    }

    // 邀请游戏
    fun inviteGame(userId: String) {
        // Does nothing when no RelationService is registered.
        relationService?.inviteGame(userId)
    }

    // 发送消息（聊天）
    fun chatFriend(userId: String) {
        relationService?.chatFriend(userId)
    }

    // 排行榜设置变更
    fun onLeaderboardChange(
        selectedLeaderboardId: String,
        selectedLeaderBoardName: String,
        rank: Long?,
        rankDisplay: String?
    ) {
        _userProfileState.update {
            // Leaderboard selections that arrive before a successful load are discarded.
            if (it !is UiState.Success) return@update it
            // Only the four leaderboard fields change; the Long rank is stored as Int through
            // toInt, and a null rank stays null.
            it.copy(
                data = it.data.copy(
                    leaderboardName = selectedLeaderBoardName,
                    leaderboardId = selectedLeaderboardId,
                    rank = rank?.toInt(),
                    rankDisplay = rankDisplay
                )
            )
        }
    }

    // 启动排行榜筛选
    fun openLeaderboardFilter(
        fragment: Fragment,
        leaderboardId: String,
        sdkUserId: String,
        callback: LeaderboardCallback
    ) {
        // Does nothing without a LeaderboardService; it never touches the state itself, and
        // results reach the caller only through callback.
        leaderboardService?.showLeaderboard(
            fragment = fragment,
            leaderboardId = leaderboardId,
            sdkUserId = sdkUserId,
            callback = callback
        )
    }
}
