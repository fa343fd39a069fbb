/*
 * The statistics of a game card: its rating.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.Serializable

@Serializable
data class GameStat(
    val rating: GameRating = GameRating(),
)
