/*
 * Describes one image decoded from JSON: a color, several URL variants, and optional size and
 * format details.
 */
package com.taptap.sdk.leaderboard.data.response.common

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Color, original format and the medium, original, small and plain URLs have no defaults, so
 * decoding fails if any of them is missing; the GIF URL, height, width and original size may be
 * omitted.
 */
@Serializable
data class Image(
    val color: String,
    @SerialName("gif_url") val gifUrl: String? = null,
    val height: Int? = null,
    val width: Int? = null,
    @SerialName("medium_url") val mediumUrl: String,
    @SerialName("original_format") val originalFormat: String,
    @SerialName("original_size") val originalSize: Int? = null,
    @SerialName("original_url") val originalUrl: String,
    @SerialName("small_url") val smallUrl: String,
    val url: String,
)
