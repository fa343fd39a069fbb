/*
 * Holds a user profile decoded by kotlinx.serialization, with snake_case JSON keys mapped to
 * properties through SerialName.
 */
package com.taptap.sdk.relation.lite.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so absent keys decode as empty or false.
 */
@Serializable
data class SdkUserInfo(
    val alias: String = "",
    val avatar: String = "",
    val badges: List<Badge> = emptyList(),
    @SerialName("follow_source") val followSource: String = "",
    @SerialName("is_deactivated") val isDeactivated: Boolean = false,
    @SerialName("is_deleted") val isDeleted: Boolean = false,
    val name: String = "",
    @SerialName("open_id") val openId: String = "",
    @SerialName("sdk_user_id") val sdkUserId: String = "",
)
