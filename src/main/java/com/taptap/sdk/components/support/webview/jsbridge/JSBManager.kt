/*
 * Keeps the bridge handlers by action and runs the one a request names.
 */
package com.taptap.sdk.components.support.webview.jsbridge

import com.taptap.sdk.components.support.webview.jsbridge.data.request.JS2NativeRequest
import com.taptap.sdk.components.support.webview.jsbridge.data.response.JS2NativeResponse

interface JSBManager {
    suspend fun execute(request: JS2NativeRequest): JS2NativeResponse

    fun registerHandler(handler: JSHandler)

    fun unregisterHandler(moduleName: String)
}
