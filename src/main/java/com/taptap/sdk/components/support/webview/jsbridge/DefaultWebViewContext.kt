/*
 * Runs JavaScript in the wrapped WebView from a MainScope coroutine, so calls from any thread
 * reach it on the main thread; script results are discarded.
 */
package com.taptap.sdk.components.support.webview.jsbridge

import android.webkit.WebView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * [DefaultWebViewContext] class.
 */
class DefaultWebViewContext(private val webView: WebView) : JSContext {

    private val coroutineScope: CoroutineScope = MainScope()

    override fun evaluateJavascript(script: String) {
        coroutineScope.launch {
            webView.evaluateJavascript(script) { }
        }
    }
}
