/*
 * Where a leaderboard page is shown: the host's fragment manager, as for the profile card.
 */
package com.taptap.sdk.leaderboard.ui

import com.taptap.sdk.profile.internal.ui.ActivityTarget

internal typealias Target = ActivityTarget
