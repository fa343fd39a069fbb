/*
 * Serializable label made of an integer type and its text, each taking its default when its JSON
 * key is absent.
 */
package com.taptap.sdk.relation.lite.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ActivityLabel(
    @SerialName("type")
    val type: Int = 0,
    @SerialName("text")
    val text: String = ""
)
