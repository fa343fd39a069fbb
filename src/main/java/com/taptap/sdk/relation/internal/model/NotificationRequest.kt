/*
 * Serializable body carrying a single flag, written under the key banner_notice.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class NotificationRequest(
    @SerialName("banner_notice")
    val bannerNotice: Boolean
)
