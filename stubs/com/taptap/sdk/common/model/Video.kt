/*
 * Stand-in for the TapTap SDK common module's video models (the SDK core is not served here):
 * a thumbnail and a duration in seconds.
 */
package com.taptap.sdk.common.model

import kotlinx.serialization.Serializable

@Serializable
data class Video(
    val thumbnail: Image = Image(),
    val info: VideoInfo = VideoInfo(),
)

@Serializable
data class VideoInfo(
    val duration: Long = 0,
)

@Serializable
data class PinVideo(
    val thumbnail: Image = Image(),
    val duration: Long = 0,
)
