/*
 * Arguments of the leaderboard page, carried as JSON in the fragment's Bundle.
 */
package com.taptap.sdk.leaderboard.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class LeaderboardDialogArguments(
    @SerialName("leaderboard_id")
    val leaderboardId: String,
    val collection: String,
)
