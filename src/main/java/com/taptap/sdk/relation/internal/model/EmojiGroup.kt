/*
 * Serializable wrapper around EmojiList items; an absent list decodes as empty.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.Serializable

@Serializable
data class EmojiGroup(
    val list: List<EmojiList> = emptyList()
)
