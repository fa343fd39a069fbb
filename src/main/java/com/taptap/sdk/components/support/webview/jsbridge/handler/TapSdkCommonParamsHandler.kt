/*
 * Answers the page's request for shared SDK parameters with a JSON object. It combines the device
 * ID, the tracking user agent, fixed version and platform labels, the client ID and token from the
 * SDK options, and the access token given at construction.
 */
package com.taptap.sdk.components.support.webview.jsbridge.handler

import android.content.Context
import android.util.Log
import com.taptap.sdk.components.support.webview.jsbridge.JSHandler
import com.taptap.sdk.components.support.webview.jsbridge.data.request.JS2NativeRequest
import com.taptap.sdk.components.support.webview.jsbridge.data.response.CommonResponse
import com.taptap.sdk.components.support.webview.jsbridge.data.response.JS2NativeResponse
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.identifier.TapIdentifierUtil
import com.taptap.sdk.kit.internal.utils.PlatformXUA
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class TapSdkCommonParamsHandler(
    override val action: String,
    override val context: Context,
    private val sdkOptions: TapTapSdkOptions,
    private val accessToken: String?
) : JSHandler {
    override suspend fun handle(request: JS2NativeRequest): JS2NativeResponse {
        // Uses the kit-wide context rather than the handler's own, and turns a null device ID into
        // an empty string.
        val deviceId = TapIdentifierUtil.getDeviceId(TapTapKit.context).orEmpty()
        // accessToken may be null and is passed through as is.
        val response = CommonResponse(
            xua = PlatformXUA.getTrackUA(),
            version = "1.0.0",
            platform = "Android",
            deviceId = deviceId,
            platformVersion = "Android",
            sdkId = "TapLeaderboard",
            clientId = sdkOptions.clientId,
            clientToken = sdkOptions.clientToken,
            accessToken = accessToken
        )
        val result = Json.encodeToString(response)
        // The payload carries the client and access tokens, so it is not logged
        Log.i("TapSDKJSBBridge", "common params prepared")
        // Always succeeds, and the second argument carries the encoded JSON.
        return JS2NativeResponse(
            true,
            result
        )
    }
}
