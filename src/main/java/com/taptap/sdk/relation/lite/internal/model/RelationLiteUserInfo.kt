/*
 * Carries a user's alias, avatar, name and open_id as read by kotlinx.serialization.
 */
package com.taptap.sdk.relation.lite.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing fields decode as empty strings.
 */
@Serializable
data class RelationLiteUserInfo(
    val alias: String = "",
    val avatar: String = "",
    val name: String = "",
    @SerialName("open_id") val openId: String = ""
)
