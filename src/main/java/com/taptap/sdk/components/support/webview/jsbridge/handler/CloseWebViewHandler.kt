/*
 * Answers a bridge action by running the supplied callback, ignoring the request data and replying
 * with success.
 */
package com.taptap.sdk.components.support.webview.jsbridge.handler

import android.content.Context
import com.taptap.sdk.components.support.webview.jsbridge.JSHandler
import com.taptap.sdk.components.support.webview.jsbridge.data.request.JS2NativeRequest
import com.taptap.sdk.components.support.webview.jsbridge.data.response.JS2NativeResponse

internal class CloseWebViewHandler constructor(
    override val action: String,
    override val context: Context,
    private val callback: () -> Unit
) : JSHandler {
    override suspend fun handle(request: JS2NativeRequest): JS2NativeResponse {
        callback.invoke()
        // Reached only if the callback returns normally; an exception from it propagates instead.
        return JS2NativeResponse(true)
    }
}
