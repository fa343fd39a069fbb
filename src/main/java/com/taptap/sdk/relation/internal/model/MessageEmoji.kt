/*
 * Serializable emoji record in which every field has a default, so keys missing from the input
 * decode to zero, empty strings or Image().
 */
package com.taptap.sdk.relation.internal.model

import com.taptap.sdk.common.model.Image
import kotlinx.serialization.Serializable

@Serializable
data class MessageEmoji(
    val id: Int = 0,
    val identifier: String = "",
    val name: String = "",
    val image: Image = Image(),
    val style: String = ""
)
