/*
 * A handler's answer: whether it succeeded, the data string returned to the page, and an error
 * message.
 */
package com.taptap.sdk.components.support.webview.jsbridge.data.response

data class JS2NativeResponse(
    val success: Boolean,
    val data: String? = null,
    val message: String? = null
)
