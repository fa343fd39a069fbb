/*
 * Serializable emoji group with an icon, its Emoji items, an id and a style, all defaulted when
 * absent.
 */
package com.taptap.sdk.relation.internal.model

import com.taptap.sdk.common.model.Image
import kotlinx.serialization.Serializable

@Serializable
data class EmojiList(
    val icon: Image = Image(),
    val items: List<Emoji> = listOf(),
    val id: Int = 0,
    val style: String = "",
)
