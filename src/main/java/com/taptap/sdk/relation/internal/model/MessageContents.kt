/*
 * Holds a message's text body; a missing text key decodes to an empty string.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.Serializable

@Serializable
data class MessageContents(
    val text: String = ""
)
