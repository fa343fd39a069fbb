/*
 * Holds the UI state of a user profile card and pushes every state change to registered listeners.
 * getUserProfile sets Loading, fetches the profile from the repository and maps it into a
 * UserProfileState. follow and unfollow then patch only the friendship flags of the current
 * Success state. Chat and game invites are handed to the relation services when their module is
 * present. onCleared ends all of this by dropping listeners and cancelling the coroutine scope.
 */
package com.taptap.sdk.profile.support.internal.viewmodel

import com.taptap.sdk.common.network.throwable.TapNetworkException
import com.taptap.sdk.initializer.api.check.TapSdkChecker
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.extensions.showToast
import com.taptap.sdk.kit.internal.utils.NetworkUtil
import com.taptap.sdk.profile.internal.network.api.provideApiService
import com.taptap.sdk.profile.internal.repo.UserProfileRepository
import com.taptap.sdk.profile.internal.track.event.DefaultTrackEvent
import com.taptap.sdk.profile.internal.utils.LoginHelper
import com.taptap.sdk.profile.support.internal.ui.UserProfileState
import com.taptap.sdk.relation.api.RelationService
import com.taptap.sdk.relation.lite.api.RelationLiteService
import com.taptap.sdk.servicemanager.ServiceManager
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The repository defaults to one built on the profile API service, so callers can pass their own
 * repository instead.
 */
internal class SimpleUserProfileViewModel(
    private val repository: UserProfileRepository = UserProfileRepository(provideApiService())
) {
    /**
     * The state starts as Loading. It moves to Success or Error only through setCurrentState.
     */
    sealed class UiState {
        object Loading : UiState()

        data class Success(
            val data: UserProfileState
        ) : UiState()

        data class Error(
            val message: String
        ) : UiState()
    }

    /**
     * Resolved on first access. A null result turns every call through it into a no-op via the
     * safe call.
     */
    private val relationService: RelationService? by lazy {
        ServiceManager.getService(RelationService::class.java) as RelationService?
    }

    private val relationLiteService: RelationLiteService? by lazy {
        ServiceManager.getService(RelationLiteService::class.java) as RelationLiteService?
    }

    /**
     * The SupervisorJob keeps one failed launch from cancelling the other coroutines in this
     * scope.
     */
    private val coroutineScope =
        CoroutineScope(Dispatchers.Main + SupervisorJob())
    private val stateListeners = mutableListOf<(UiState) -> Unit>()
    private var currentState: UiState = UiState.Loading

    /**
     * Listeners are called synchronously, in registration order, on whichever thread calls this.
     */
    private fun setCurrentState(currentState: UiState) {
        this.currentState = currentState
        stateListeners.forEach {
            it.invoke(currentState)
        }
    }

    /**
     * The no-network check wins over everything else. Otherwise a TapNetworkException shows the
     * server's own message, and any other error shows fallbackMessage. For example, an IOException
     * while online shows the fallback text.
     */
    private fun showErrorToast(error: Throwable, fallbackMessage: String) {
        coroutineScope.launch(Dispatchers.Main) {
            if (!NetworkUtil.isNetworkAvailable(TapTapKit.context)) {
                showToast("当前无网络连接")
            } else if (error is TapNetworkException) {
                showToast(error.err.msg)
            } else {
                showToast(fallbackMessage)
            }
        }
    }

    /**
     * Replays the current state at once, so a late listener still sees the latest result. Adding
     * the same lambda twice makes it fire twice per change.
     */
    fun addStateListener(listener: (UiState) -> Unit) {
        stateListeners.add(listener)
        listener.invoke(currentState)
    }

    /**
     * Works only with the full TapRelation module. Unlike inviteGame, there is no lite fallback.
     */
    fun chatFriend(userId: String) {
        if (TapSdkChecker.checkModule("TapRelation")) {
            relationService?.chatFriend(userId)
        }
    }

    fun follow(userId: String) {
        coroutineScope.launch {
            runCatching {
                val response = repository.follow(userId)
                // If the profile is still Loading or in Error, the server call has still happened
                // and the success toast still shows, but no state is patched and no track event is
                // sent.
                var success = currentState as? UiState.Success
                if (success != null) {
                    DefaultTrackEvent.Builder("follow")
                        .page("user_card")
                        .objectType("user")
                        .putExtras("follow_sdk_user_id", userId)
                        .build()
                        .submit()
                    // Only following and followedBy take the server's values. All other profile
                    // fields are kept from the loaded state.
                    val newState =
                        success.data.copy(
                            following = response.following,
                            followedBy = response.followedBy
                        )
                    setCurrentState(UiState.Success(newState))
                }

                withContext(Dispatchers.Main) {
                    showToast("关注成功")
                }
            }.onFailure {
                showErrorToast(it, "关注失败")
            }
        }
    }

    fun getUserProfile(openId: String, unionId: String) {
        // Loading is published synchronously, before the coroutine starts, so listeners clear
        // stale data right away.
        setCurrentState(UiState.Loading)

        val isPlayerSelf = LoginHelper.isPlayerSelf(openId, unionId)

        coroutineScope.launch {
            runCatching {
                val response = repository.getUserProfile(openId, unionId)
                // Missing optional parts become defaults. A null background color becomes "", a
                // missing leaderboard gives an empty name and id with null rank values, and null
                // friendship flags become false.
                val userInfoState = UserProfileState(
                    name = response.user.name,
                    avatar = response.user.avatar,
                    backgroundImageColor = response.user.backgroundImage?.color ?: "",
                    backgroundImageUrl = response.user.backgroundImage?.url,
                    spentTips = response.spentTips,
                    completedCount = response.achievement.completedCount,
                    achievementsTotal = response.achievement.achievementsTotal,
                    hasPlatinum = response.achievement.hasPlatinum,
                    currentLeaderboardName = response.leaderboard?.leaderboardName ?: "",
                    currentLeaderboardId = response.leaderboard?.leaderboardId ?: "",
                    currentRank = response.leaderboard?.score?.rank,
                    currentRankDisplay = response.leaderboard?.score?.rankDisplay,
                    following = response.friendship.following ?: false,
                    followedBy = response.friendship.followedBy ?: false,
                    sdkUserId = response.user.sdkUserId,
                    isDeleted = response.user.isDeleted,
                    isDeactivated = response.user.isDeactivated,
                    isPlayerSelf = isPlayerSelf,
                )
                setCurrentState(UiState.Success(userInfoState))
            }.onFailure {
                // The exception's message is used when present, otherwise a fixed text. A toast is
                // shown as well.
                setCurrentState(UiState.Error(it.message ?: "获取用户信息失败"))
                showErrorToast(it, "获取用户信息失败")
            }
        }
    }

    /**
     * The full relation module is preferred. The lite service is used only when TapRelation is
     * absent, and nothing happens if neither is present.
     */
    fun inviteGame(userId: String) {
        if (TapSdkChecker.checkModule("TapRelation")) {
            relationService?.inviteGame(userId)
        } else if (TapSdkChecker.checkModule("TapRelationLite")) {
            relationLiteService?.inviteGame(userId)
        }
    }

    /**
     * Listeners are cleared first so nothing is notified while coroutines wind down. After cancel,
     * coroutines launched in this scope no longer run.
     */
    fun onCleared() {
        stateListeners.clear()
        coroutineScope.cancel()
    }

    /**
     * Needs the same lambda reference that was added. Only the first matching entry is removed.
     */
    fun removeStateListener(listener: (UiState) -> Unit) {
        stateListeners.remove(listener)
    }

    fun unfollow(userId: String) {
        coroutineScope.launch {
            runCatching {
                val response = repository.unfollow(userId)
                val success = currentState as? UiState.Success
                if (success != null) {
                    val newState = success.data.copy(
                        following = response.following,
                        followedBy = response.followedBy,
                    )
                    setCurrentState(UiState.Success(newState))

                    // Unlike follow, the track event here is submitted after the state update, not
                    // before.
                    DefaultTrackEvent.Builder("not_follow")
                        .page("user_card")
                        .objectType("user")
                        .putExtras("follow_sdk_user_id", userId)
                        .build()
                        .submit()
                }

                withContext(Dispatchers.Main) {
                    showToast("取消关注成功")
                }
            }.onFailure {
                showErrorToast(it, "取关失败")
            }
        }
    }

    init {
        // Touches the service manager component so that it is initialized
        ServiceManagerComponent
    }
}
