/*
 * What the support profile card shows about a user: name, avatar and header background, play
 * time, achievements, the current leaderboard rank, the friendship flags and whether the account
 * is gone or the player's own.
 */
package com.taptap.sdk.profile.support.internal.ui

internal data class UserProfileState(
    val name: String,
    val avatar: String,
    val backgroundImageColor: String,
    val backgroundImageUrl: String?,
    val spentTips: String,
    val completedCount: Int,
    val achievementsTotal: Int,
    val hasPlatinum: Boolean,
    val currentLeaderboardName: String,
    val currentLeaderboardId: String,
    val currentRank: Int?,
    val currentRankDisplay: String?,
    val following: Boolean,
    val followedBy: Boolean,
    val sdkUserId: String,
    val isDeleted: Boolean,
    val isDeactivated: Boolean,
    val isPlayerSelf: Boolean,
)
