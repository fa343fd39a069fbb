/*
 * Logs each intercepted URL and returns false without passing the request further down the chain.
 */
package com.taptap.sdk.components.support.webview.inteceptor

import android.util.Log

/**
 * [DefaultInterceptor] class.
 */
class DefaultInterceptor : Interceptor<String, Boolean> {

    override fun intercept(chain: Interceptor.Chain<String, Boolean>): Boolean {
        Log.i("TapSDKWebView", "intercept url: ${chain.request}")
        return false
    }
}
