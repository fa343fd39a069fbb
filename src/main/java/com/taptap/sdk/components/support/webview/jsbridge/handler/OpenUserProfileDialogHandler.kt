/*
 * Reads open_id from the request's JSON data, hands it to the supplied callback and replies with
 * success.
 */
package com.taptap.sdk.components.support.webview.jsbridge.handler

import android.content.Context
import com.taptap.sdk.components.support.webview.jsbridge.JSHandler
import com.taptap.sdk.components.support.webview.jsbridge.data.request.JS2NativeRequest
import com.taptap.sdk.components.support.webview.jsbridge.data.response.JS2NativeResponse
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

internal class OpenUserProfileDialogHandler constructor(
    override val action: String,
    override val context: Context,
    private val callback: (openId: String) -> Unit
) : JSHandler {
    override suspend fun handle(request: JS2NativeRequest): JS2NativeResponse {
        // Example: {"open_id":"abc"} passes "abc"; a missing key passes "". Data that is not a
        // JSON object, or an open_id that is an object or array, throws.
        Json.decodeFromString<JsonObject>(request.data)["open_id"]?.jsonPrimitive?.content.orEmpty()
            .let { callback.invoke(it) }
        return JS2NativeResponse(true)
    }
}
