/*
 * Reads a "status" flag from the request's JSON data and hands it, as a Boolean, to the callback
 * on the main thread.
 */
package com.taptap.sdk.components.androidx.webview.jsbridge.handler

import android.content.Context
import com.taptap.sdk.components.support.webview.jsbridge.JSHandler
import com.taptap.sdk.components.support.webview.jsbridge.data.request.JS2NativeRequest
import com.taptap.sdk.components.support.webview.jsbridge.data.response.JS2NativeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * 处理 JS 控制关闭按钮是否展示的调用
 */
internal class NativeCloseHandler(
    override val action: String,
    override val context: Context,
    private val callback: (Boolean) -> Unit
) : JSHandler {

    override suspend fun handle(request: JS2NativeRequest): JS2NativeResponse {
        // Data must be a JSON object; anything else throws out of handle.
        val jsonObject = Json.decodeFromString<JsonObject>(request.data)
        // Only "true", in any case, gives true: "false", "1" and JSON null all give false, and a
        // missing key gives true.
        val jsonElement = jsonObject["status"]?.jsonPrimitive?.content?.toBoolean() ?: true // 默认展示关闭按钮

        // handle suspends until the callback has returned on the main thread.
        withContext(Dispatchers.Main) {
            callback.invoke(jsonElement)
        }

        return JS2NativeResponse(
            success = true
        )
    }
}
