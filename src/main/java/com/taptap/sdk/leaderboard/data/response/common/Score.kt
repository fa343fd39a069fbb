/*
 * Holds one leaderboard score entry decoded by kotlinx.serialization; every field is nullable with
 * a null default, so JSON missing any key still decodes.
 */
package com.taptap.sdk.leaderboard.data.response.common

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Rank and score arrive both as raw numbers and as display strings; nothing here derives one from
 * the other.
 */
@Serializable
data class Score(
    val rank: Long? = null,
    @SerialName("rank_display")
    val rankDisplay: String? = null,
    val score: Long? = null,
    @SerialName("score_display")
    val scoreDisplay: String? = null,
    @SerialName("score_submitted_time")
    val scoreSubmittedTime: Long? = null,
    val user: User? = null,
) {
    /**
     * Player details nested in each score; avatar uses the shared Image type, which needs its own
     * serializer for this class to compile.
     */
    @Serializable
    data class User(
        val avatar: Image? = null,
        val name: String? = null,
        val openid: String? = null,
        val unionid: String? = null
    )
}
