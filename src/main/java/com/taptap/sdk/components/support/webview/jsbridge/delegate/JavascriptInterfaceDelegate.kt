/*
 * Lets page script call native code by passing a JSON string that is parsed into a handler name
 * and data. These are wrapped with the WebView into a request and run through the shared bridge
 * manager, and the response's data string is returned to the page. The script's call waits until
 * the handler finishes. Any parse or handler error makes the page receive null.
 */
package com.taptap.sdk.components.support.webview.jsbridge.delegate

import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.taptap.sdk.components.support.webview.jsbridge.DefaultJSBridgeManager
import com.taptap.sdk.components.support.webview.jsbridge.DefaultWebViewContext
import com.taptap.sdk.components.support.webview.jsbridge.data.request.JS2NativeRequest
import com.taptap.sdk.components.support.webview.jsbridge.data.request.RawJSResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json

/**
 * JavaScript 接口委托类
 * @param webView WebView实例
 */
internal class JavascriptInterfaceDelegate constructor(private val webView: WebView) {

    private val jsBridgeManager = DefaultJSBridgeManager.getInstance()

    @JavascriptInterface
    fun notice(params: String?): String? {
        return try {
            val rawJSResponse =
                params?.let { it ->
                    Json.decodeFromString<RawJSResponse>(it)
                }
            // Only a null params gets here as null; error() throws IllegalStateException, which
            // the catch below turns into a null return.
            if (rawJSResponse == null) {
                error("parse raw js response failed, params: $params")
            }

            // A missing data field becomes "{}", so handlers that decode a JsonObject get an empty
            // object instead of failing.
            val request =
                JS2NativeRequest(
                    DefaultWebViewContext(webView),
                    rawJSResponse.handlerName,
                    rawJSResponse.data?.toString() ?: "{}"
                )
            // runBlocking makes this synchronous script call wait for the suspend handler running
            // on Dispatchers.IO.
            runBlocking(Dispatchers.IO) {
                jsBridgeManager.execute(request)
            }.data
        } catch (_: Throwable) {
            null
        }
    }
}
