/*
 * What page script passes to TapSDKApi.notice: the handler's action name and its JSON data.
 */
package com.taptap.sdk.components.support.webview.jsbridge.data.request

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class RawJSResponse(
    val handlerName: String,
    val data: JsonElement? = null
)
