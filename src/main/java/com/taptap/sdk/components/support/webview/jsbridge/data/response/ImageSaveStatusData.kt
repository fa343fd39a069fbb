/*
 * The outcome of saving an image, sent to the page: the image id, whether the file was written and
 * whether the album copy was made.
 */
package com.taptap.sdk.components.support.webview.jsbridge.data.response

import kotlinx.serialization.Serializable

@Serializable
data class ImageSaveStatusData(
    val imageId: String,
    val saved: Boolean = false,
    val albumSaved: Boolean = false
)
