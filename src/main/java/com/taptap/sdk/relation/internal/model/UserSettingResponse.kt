/*
 * Decodes the user-setting reply; a missing banner_notice key becomes false.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserSettingResponse(
    @SerialName("banner_notice")
    val bannerNotice: Boolean = false,
)
