/*
 * Forwards onPageFinished to each registered WebViewClient in insertion order, after running the
 * base class handler, and asks them in the same order whether to override a URL load.
 */
package com.taptap.sdk.components.support.webview.client

import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * [CompositeWebViewClient] class.
 */
class CompositeWebViewClient : WebViewClient() {
    // 存储其他WebViewClient的列表
    private val clients = mutableListOf<WebViewClient>()


    fun add(client: WebViewClient): CompositeWebViewClient {
        clients.add(client)
        return this
    }

    fun remove(client: WebViewClient) {
        clients.remove(client)
    }

    /**
     * Drops every client; later page loads then only reach the base class handler.
     */
    fun clear() {
        clients.clear()
    }

    /**
     * The first client that takes the URL stops the others from being asked.
     */
    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        return clients.any { it.shouldOverrideUrlLoading(view, url) }
    }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        clients.forEach {
            it.onPageFinished(view, url)
        }
    }
}
