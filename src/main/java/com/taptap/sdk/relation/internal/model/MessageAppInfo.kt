/*
 * Describes an app attached to a relation message, decoded by kotlinx.serialization; absent keys
 * fall back to empty defaults, and the JSON key title_labels fills titleLabels.
 */
package com.taptap.sdk.relation.internal.model

import com.taptap.sdk.common.model.Image
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MessageAppInfo(
    val banner: Image = Image(),
    val icon: Image = Image(),
    val id: Long = 0L,
    val stat: GameStat = GameStat(),
    val tags: List<GameTag> = emptyList(),
    val title: String = "",
    @SerialName("title_labels") val titleLabels: List<String> = emptyList(),
    val uri: String = ""
)
