/*
 * Serializable topic with text, image lists, videos and a pinned video; every field has a default,
 * so absent keys still decode.
 */
package com.taptap.sdk.relation.internal.model

import com.taptap.sdk.common.model.Image
import com.taptap.sdk.common.model.PinVideo
import com.taptap.sdk.common.model.Video
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only footerImages and pinVideo read snake_case keys; other fields use their property names.
 */
@Serializable
data class Topic(
    val title: String = "",
    val summary: String = "",
    val images: List<Image> = listOf(),
    @SerialName("footer_images") val footerImages: List<Image> = listOf(),
    val videos: List<Video> = listOf(),
    @SerialName("pin_video") val pinVideo: PinVideo = PinVideo(),
    val type: Int = 0,
)
