/*
 * The page's share-image call: the shared handler of components.support saves the image and hands
 * its path to onSuccess; any failure on the way (a bad request, no image, an unwritable file) goes to
 * onFail instead.
 */
package com.taptap.sdk.components.androidx.webview.jsbridge.handler

import android.content.Context
import com.taptap.sdk.components.support.webview.jsbridge.JSHandler
import com.taptap.sdk.components.support.webview.jsbridge.data.request.JS2NativeRequest
import com.taptap.sdk.components.support.webview.jsbridge.data.response.JS2NativeResponse
import com.taptap.sdk.components.support.webview.jsbridge.handler.ShareImageHandler as SharedShareImageHandler

internal class ShareImageHandler(
    override val action: String,
    override val context: Context,
    onSuccess: (String) -> Unit,
    private val onFail: (Throwable) -> Unit,
) : JSHandler {
    private var saved = false
    private val handler = SharedShareImageHandler(action, context) { path ->
        saved = true
        onSuccess(path)
    }

    override suspend fun handle(request: JS2NativeRequest): JS2NativeResponse {
        saved = false
        return try {
            handler.handle(request).also {
                if (!saved) onFail(IllegalArgumentException("image could not be decoded"))
            }
        } catch (e: Exception) {
            onFail(e)
            JS2NativeResponse(false, message = e.message)
        }
    }
}
