/*
 * Serializable realtime Message for a follow event, carrying follower identity, avatars, source,
 * client id, status and a setting flag from snake_case keys.
 */
package com.taptap.sdk.relation.internal.model

import com.taptap.sdk.bifrost.internal.Message
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so missing keys decode as empty strings, followStatus -1 and
 * userSettingEnabled false.
 */
@Serializable
data class RealtimeFollowMessage(

    @SerialName("follow_source")
    val followSource: String = "",

    @SerialName("follower_id")
    val followerId: String = "",

    @SerialName("follower_name")
    val followerName: String = "",

    @SerialName("follower_avatar")
    val followerAvatar: String = "",

    @SerialName("client_id")
    val clientId: String = "",

    @SerialName("follower_medium_avatar")
    val followerMediumAvatar: String = "",

    @SerialName("follow_status")
    val followStatus: Int = -1,

    @SerialName("user_setting_enabled")
    val userSettingEnabled: Boolean = false,
) : Message
