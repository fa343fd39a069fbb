/*
 * One base64 chunk of an image that the page asks to save, with the image's chunk count, type,
 * album flag and file extension.
 */
package com.taptap.sdk.components.support.webview.jsbridge.data.request

import kotlinx.serialization.Serializable

@Serializable
data class SaveImageRequest(
    val imageId: String,
    val totalChunks: Int = 0,
    val mimeType: String = "image/png",
    val saveAlbum: Boolean = false,
    val base64Data: String,
    val fileExtension: String = "png"
)
