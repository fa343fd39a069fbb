/*
 * Holds one user entry (id, name, alias, avatar); any field absent from the input becomes an empty
 * string.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serialized key sdk_user_id maps to sdkUserId, and alias is the only field that can be
 * changed after creation.
 */
@Serializable
data class SdkFriendsInfo(
    @SerialName(value = "sdk_user_id") val sdkUserId: String = "",
    val name: String = "",
    var alias: String = "",
    val avatar: String = ""
)
