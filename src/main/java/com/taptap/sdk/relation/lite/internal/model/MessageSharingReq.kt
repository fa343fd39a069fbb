/*
 * Describes a message-sharing request for kotlinx.serialization; subTitle and messageParams use
 * snake_case wire keys.
 */
package com.taptap.sdk.relation.lite.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a decoded payload may omit any of them.
 */
@Serializable
internal data class MessageSharingReq(
   val url: String = "",
   val title: String = "",
   val description: String = "",
   val image: String = "",
   @SerialName("sub_title") val subTitle: String = "",
   val refer: String = "",
   @SerialName("message_params") val messageParams : MessageParams = MessageParams(),
)
