/*
 * Holds invite message data decoded with kotlinx.serialization, mapping the snake_case keys
 * client_id and app_id onto camelCase properties.
 */
package com.taptap.sdk.relation.internal.model

import com.taptap.sdk.common.model.Image
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so absent keys decode to defaults rather than failing.
 */
@Serializable
data class MessageInviteInfo(
    val banner: Image = Image(),
    @SerialName("client_id")
    val clientId: String = "",
    @SerialName("app_id")
    val appId: Long = 0L,
    val description: String = "",
    val schema: String = "",
    val title: String = ""
)
