/*
 * A user's profile card as the service returns it: the user, their play time text, achievement
 * counts, an optional leaderboard rank and the friendship flags seen from the current player.
 */
package com.taptap.sdk.profile.internal.network.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so keys missing from the reply decode to empty values instead of
 * failing the decode.
 */
@Serializable
internal data class UserProfileResponse(
    val user: User = User(),
    @SerialName("spent_tips") val spentTips: String = "",
    val achievement: Achievement = Achievement(),
    val leaderboard: Leaderboard? = null,
    val friendship: Friendship = Friendship(),
) {
    /**
     * sdkUserId is the id that the card's follow, unfollow, invite and chat actions are sent with.
     */
    @Serializable
    data class User(
        val name: String = "",
        val avatar: String = "",
        @SerialName("background_image") val backgroundImage: BackgroundImage? = null,
        @SerialName("sdk_user_id") val sdkUserId: String = "",
        @SerialName("is_deleted") val isDeleted: Boolean = false,
        @SerialName("is_deactivated") val isDeactivated: Boolean = false,
    )

    @Serializable
    data class BackgroundImage(
        val color: String? = null,
        val url: String? = null,
    )

    @Serializable
    data class Achievement(
        @SerialName("completed_count") val completedCount: Int = 0,
        @SerialName("achievements_total") val achievementsTotal: Int = 0,
        @SerialName("has_platinum") val hasPlatinum: Boolean = false,
    )

    /**
     * The whole leaderboard object is null when absent, and each of its fields can also be null on
     * its own.
     */
    @Serializable
    data class Leaderboard(
        @SerialName("leaderboard_name") val leaderboardName: String? = null,
        @SerialName("leaderboard_id") val leaderboardId: String? = null,
        val score: Score? = null,
    )

    /**
     * The card shows rank_display when it is present and falls back to rank only when it is not.
     */
    @Serializable
    data class Score(
        val rank: Int? = null,
        @SerialName("rank_display") val rankDisplay: String? = null,
    )

    /**
     * Both flags are nullable, so an absent flag stays distinct from false here.
     */
    @Serializable
    data class Friendship(
        val following: Boolean? = null,
        @SerialName("followed_by") val followedBy: Boolean? = null,
    )
}
