/*
 * The page a bridge call came from, to which native code sends script back.
 */
package com.taptap.sdk.components.support.webview.jsbridge

interface JSContext {
    fun evaluateJavascript(script: String)
}
