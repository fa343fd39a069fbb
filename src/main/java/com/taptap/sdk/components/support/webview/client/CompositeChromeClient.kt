/*
 * Forwards WebChromeClient progress updates to every registered client in the order they were
 * added; other callbacks keep the base class behaviour.
 */
package com.taptap.sdk.components.support.webview.client

import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * [CompositeChromeClient] class.
 */
class CompositeChromeClient : WebChromeClient() {
    private val clients = mutableListOf<WebChromeClient>()

    /**
     * Returns this so add calls can be chained; a client added twice is notified twice.
     */
    fun add(client: WebChromeClient): CompositeChromeClient {
        clients.add(client)
        return this
    }

    fun remove(client: WebChromeClient) {
        clients.remove(client)
    }

    /**
     * Clears the list of clients.
     */
    fun clear() {
        clients.clear()
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        clients.forEach {
            it.onProgressChanged(view, newProgress)
        }
    }
}
