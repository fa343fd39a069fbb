/*
 * Holds a message's receiver, text, sharing and image parameters; every field has a default, so it
 * can be built or decoded partially.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.Serializable

@Serializable
data class MessageSendParams(
    var sendState: Int = 2,
    val receiverUserId: String = "",
    val contents: String = "",
    val sharingReq: MessageSharingReq = MessageSharingReq(),
    val imageSendParams: ImageSendParams = ImageSendParams()
)
