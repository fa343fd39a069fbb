/*
 * Serializable review carried by a message; every field has a default, so keys missing from the
 * JSON still decode.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.Serializable

@Serializable
data class MessageReview(
    val app: MessageAppInfo     = MessageAppInfo(),
    val author: Author          = Author(),
    val score: Int              = 0,
    val contents: MessageContents = MessageContents(),
    val id: Long                = 0L,
    val uri: String?            = null
)
