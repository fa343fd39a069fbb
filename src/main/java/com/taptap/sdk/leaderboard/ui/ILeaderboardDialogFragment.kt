/*
 * A leaderboard page that can be put on a target and taken away again, as the profile card is.
 */
package com.taptap.sdk.leaderboard.ui

import com.taptap.sdk.profile.internal.ui.IUserProfileDialogFragment

internal typealias ILeaderboardDialogFragment = IUserProfileDialogFragment
