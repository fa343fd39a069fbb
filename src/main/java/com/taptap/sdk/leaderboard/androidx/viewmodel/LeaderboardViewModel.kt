/*
 * Holds the leaderboard screen state in two StateFlows: the fetched groups with the current group
 * and leaderboard selection, and the web page URL. getUserScores loads the player's scores from
 * the repository, maps them into RankState groups and uses calculateGroupIndex to pick the group
 * to show. The selection callbacks only patch the current state, so a later getUserScores call
 * replaces the groups and may move the group index. Score fetch failures are shown as toasts and
 * leave the state unchanged.
 */
package com.taptap.sdk.leaderboard.androidx.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.taptap.sdk.common.network.throwable.TapNetworkException
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.extensions.showToast
import com.taptap.sdk.kit.internal.utils.NetworkUtil
import com.taptap.sdk.leaderboard.androidx.data.RankState
import com.taptap.sdk.leaderboard.repository.LeaderboardRepository
import com.taptap.sdk.profile.internal.ui.UiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class LeaderboardViewModel(
    private val repository: LeaderboardRepository
) : ViewModel() {

    /**
     * Stays at the default RankState until the first successful getUserScores call.
     */
    private val _rankState = MutableStateFlow(RankState())
    val rankState: StateFlow<RankState> = _rankState.asStateFlow()

    /**
     * Starts as Loading and becomes Success once getLeaderboardUrl gets a URL.
     */
    private val _webViewState = MutableStateFlow<UiState<String>>(UiState.Loading)
    val webViewState: StateFlow<UiState<String>> = _webViewState.asStateFlow()

    /**
     * 计算分组下标
     * 1. 如果 selectedGroupIndex 有效，且包含任何 selectedLeaderboardId，则返回。
     * 2. 否则返回第一个包含任何 selectedLeaderboardId 的分组。
     * 3. 如果以上都没有找到，则返回 0。
     */
    private fun calculateGroupIndex(
        list: List<RankState.Group>,
        selectedLeaderboardId: String,
        selectedGroupIndex: Int = -1
    ): Int {
        // 1. 检查 selectedGroupIndex 是否有效且包含目标ID
        if (selectedGroupIndex in list.indices &&
            list[selectedGroupIndex].leaderboards.any { it.id == selectedLeaderboardId }
        ) {
            // For example, with groups A=[x] and B=[x, y], a previous index of 1 and target x, the
            // result stays 1 instead of jumping to 0.
            return selectedGroupIndex
        }
        // 如果没有找到，则返回 0
        return list.indexOfFirst { group ->
            group.leaderboards.any { it.id == selectedLeaderboardId }
        }.takeIf { it >= 0 } ?: 0
    }

    /**
     * 根据错误类型显示对应的提示信息。
     *
     * @param e 异常对象
     * @param defaultMsg 默认的错误消息
     */
    private fun showErrorToast(e: Throwable, defaultMsg: String) {
        // Connectivity is checked first, so when offline a TapNetworkException's own message is
        // never shown.
        if (!NetworkUtil.isNetworkAvailable(TapTapKit.context)) {
            showToast("当前无网络连接")
        } else if (e is TapNetworkException) {
            showToast(e.err.msg)
        } else {
            showToast(defaultMsg)
        }
    }

    // 根据排行榜id获取对应URL
    fun getLeaderboardUrl(
        leaderBoardID: String,
        collection: String
    ) {
        viewModelScope.launch {
            val url = repository.getLeaderboardUrl(leaderBoardID, collection)
            _webViewState.value = UiState.Success(url)
        }
    }

    // 获取玩家在所有排行榜的得分
    fun getUserScores(
        sdkUserId: String,
        leaderboardId: String
    ) {
        viewModelScope.launch {
            try {
                val leaderboardGroupResponse = repository.getUserScores(sdkUserId)
                val groups = leaderboardGroupResponse.groups.map { group ->
                    RankState.Group(
                        leaderboards = group.leaderboards.map { leaderboard ->
                            RankState.Group.Leaderboard(
                                id = leaderboard.id,
                                name = leaderboard.name,
                                rank = leaderboard.score?.rank,
                                rankDisplay = leaderboard.score?.rankDisplay
                            )
                        },
                        name = group.name
                    )
                }
                // update retries against the latest value, so an index chosen through
                // onGroupSelected during the request is still honoured when valid.
                _rankState.update { current ->
                    val newIndex = calculateGroupIndex(groups, leaderboardId, current.selectedGroupIndex)
                    RankState(
                        groups = groups,
                        selectedGroupIndex = newIndex,
                        selectedLeaderboardId = leaderboardId
                    )
                }
            } catch (e: Throwable) {
                showErrorToast(e, "获取排行榜数据失败")
            }
        }
    }

    //当点击组时调用
    fun onGroupSelected(index: Int) {
        // The index is stored unchecked; the next getUserScores call replaces it if it is out of
        // range or lacks the selected leaderboard.
        _rankState.update {
            it.copy(selectedGroupIndex = index)
        }
    }

    //当点击排行榜项时调用
    fun onLeaderboardSelected(selectedLeaderboardId: String) {
        // selectedGroupIndex is left unchanged, so the chosen leaderboard may belong to another
        // group.
        _rankState.update {
            it.copy(
                selectedLeaderboardId = selectedLeaderboardId
            )
        }
    }

}
