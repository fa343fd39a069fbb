/*
 * Stand-in for the TapTap SDK common module's image model (the SDK core is not served here),
 * decoded from TapTap's replies. Width and height are -1 when unknown.
 */
package com.taptap.sdk.common.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Image(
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
    @SerialName("info") val imageInfo: ImageInfo = ImageInfo(),
)

@Serializable
data class ImageInfo(
    val width: Int = -1,
    val height: Int = -1,
)
