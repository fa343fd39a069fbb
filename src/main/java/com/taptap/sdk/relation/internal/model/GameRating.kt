package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.Serializable

/**
 * 游戏评分模型 Game Rating Model.
 */
@Serializable
data class GameRating(
    val score: String = ""
)
