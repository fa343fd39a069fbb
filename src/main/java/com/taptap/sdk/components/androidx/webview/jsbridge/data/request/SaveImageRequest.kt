/*
 * One chunk of an image the page asks to save: the Base64 piece at chunkIndex of totalChunks
 * (0 means the whole image in one piece), with the image's type and whether to copy it to the album.
 */
package com.taptap.sdk.components.androidx.webview.jsbridge.data.request

import kotlinx.serialization.Serializable

@Serializable
internal data class SaveImageRequest(
    val imageId: String,
    val chunkIndex: Int = 0,
    val totalChunks: Int = 0,
    val mimeType: String = "image/jpeg",
    val saveAlbum: Boolean = false,
    val base64Data: String,
)
