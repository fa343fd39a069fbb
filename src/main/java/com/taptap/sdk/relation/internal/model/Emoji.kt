/*
 * Serializable emoji entry whose properties all have defaults, so input lacking any field still
 * decodes.
 */
package com.taptap.sdk.relation.internal.model

import com.taptap.sdk.common.model.Image
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Emoji(
    val id: Long = 0,
    val name: String = "",
    val image: Image = Image(),
    val style: String = "inline",
    val identifier: String = "",
    @SerialName("is_emoji_title")
    val isEmojiTitle: Boolean = false
)
