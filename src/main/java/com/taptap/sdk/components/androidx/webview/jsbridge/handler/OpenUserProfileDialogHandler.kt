/*
 * Reads "open_id" from the request's JSON data, passes it to the callback and always reports
 * success unless parsing throws.
 */
package com.taptap.sdk.components.androidx.webview.jsbridge.handler

import android.content.Context
import com.taptap.sdk.components.support.webview.jsbridge.JSHandler
import com.taptap.sdk.components.support.webview.jsbridge.data.request.JS2NativeRequest
import com.taptap.sdk.components.support.webview.jsbridge.data.response.JS2NativeResponse
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * 处理 JS 打开用户资料弹窗的调用，回调 open_id
 */
internal class OpenUserProfileDialogHandler(
    override val action: String,
    override val context: Context,
    private val callback: (String) -> Unit
) : JSHandler {

    override suspend fun handle(request: JS2NativeRequest): JS2NativeResponse {
        val jsonObject = Json.decodeFromString<JsonObject>(request.data)
        // A missing key gives "", a number such as 42 gives "42", and an object or array value
        // throws.
        val jsonElement = jsonObject["open_id"]?.jsonPrimitive?.content ?: ""
        // Runs on whatever thread calls handle, with no switch to the main thread.
        callback.invoke(jsonElement)
        return JS2NativeResponse(
            success = true
        )
    }

}
