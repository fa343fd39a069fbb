/*
 * Answers one bridge action called from page script.
 */
package com.taptap.sdk.components.support.webview.jsbridge

import android.content.Context
import com.taptap.sdk.components.support.webview.jsbridge.data.request.JS2NativeRequest
import com.taptap.sdk.components.support.webview.jsbridge.data.response.JS2NativeResponse

/**
 * handle is a suspend function, so an implementation may wait on I/O or other coroutines before it
 * answers the page.
 */
interface JSHandler {
    val action: String
    val context: Context

    suspend fun handle(request: JS2NativeRequest): JS2NativeResponse
}
