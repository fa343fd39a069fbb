/*
 * A base64 image that the page asks to share, with the extension of the file to write.
 */
package com.taptap.sdk.components.support.webview.jsbridge.data.request

import kotlinx.serialization.Serializable

@Serializable
data class ShareImageRequest(
    val base64Image: String? = null,
    val fileExtension: String? = null
)
