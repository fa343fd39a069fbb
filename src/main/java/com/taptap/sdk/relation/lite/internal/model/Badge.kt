/*
 * Serializable holder for one icon Image, which defaults to Image() when the key is absent.
 */
package com.taptap.sdk.relation.lite.internal.model

import com.taptap.sdk.common.model.Image
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Badge(
    @SerialName("icon")
    val icon: Image = Image()
)
