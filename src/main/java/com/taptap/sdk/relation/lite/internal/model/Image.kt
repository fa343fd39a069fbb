/*
 * Holds image data decoded with kotlinx.serialization, mapping snake_case JSON keys such as
 * medium_url onto camelCase properties and nesting an ImageInfo.
 */
package com.taptap.sdk.relation.lite.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so absent keys still decode: URLs become empty, width and height
 * -1, originalSize 0.
 */
@Serializable
internal data class Image(
    val url: String = "",
    @SerialName("medium_url") val mediumUrl: String = "",
    @SerialName("small_url") val smallUrl: String = "",
    @SerialName("original_url") val originalUrl: String = "",
    @SerialName("gif_url") val gifUrl: String = "",
    @SerialName("original_format") val originalFormat: String = "",
    val width: Int = -1,
    val height: Int = -1,
    val color: String = "",
    @SerialName("original_size") val originalSize: Int = 0,
    val info: ImageInfo = ImageInfo(),
)
