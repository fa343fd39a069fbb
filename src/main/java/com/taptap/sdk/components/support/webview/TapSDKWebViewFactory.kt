/*
 * Creates a WebView and configures it through a fluent builder. The builder's init installs
 * composite web and chrome clients plus a JavaScript interface. Later calls add clients, settings,
 * cookies or JS bridge handlers, and build returns the same WebView. Cleaner tears a view down
 * again: it stops loading, wipes history, cache and every cookie, then detaches and destroys the
 * view.
 */
package com.taptap.sdk.components.support.webview

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.taptap.sdk.components.support.webview.client.CompositeChromeClient
import com.taptap.sdk.components.support.webview.client.CompositeWebViewClient
import com.taptap.sdk.components.support.webview.inteceptor.Interceptor
import com.taptap.sdk.components.support.webview.jsbridge.DefaultJSBridgeManager
import com.taptap.sdk.components.support.webview.jsbridge.JSBManager
import com.taptap.sdk.components.support.webview.jsbridge.JSHandler
import com.taptap.sdk.components.support.webview.jsbridge.delegate.JavascriptInterfaceDelegate
import com.taptap.sdk.kit.internal.utils.PlatformXUA

object TapSDKWebViewFactory {
    @SuppressLint("SetJavaScriptEnabled")
    fun create(context: Context): WebViewBuilder {
        val webView = WebView(context)
        return WebViewBuilder(webView)
    }

    class WebViewBuilder(private val webView: WebView) {
        private val compositeWebViewClient = CompositeWebViewClient()
        private val compositeChromeClient = CompositeChromeClient()
        /**
         * Handlers are registered on the manager returned by getInstance, not on one made for this
         * builder.
         */
        private val jsbManager: JSBManager = DefaultJSBridgeManager.getInstance()

        init {
            // Installing the composite clients once lets later addWebViewClient and
            // addChromeClient calls extend them without replacing the view's clients.
            webView.webViewClient = compositeWebViewClient
            webView.webChromeClient = compositeChromeClient

            // Page scripts reach the delegate through the global name TapSDKApi.
            webView.addJavascriptInterface(JavascriptInterfaceDelegate(webView), "TapSDKApi")
        }

        fun applyTapSDKBasicSettings(): WebViewBuilder {
            webView.settings.apply {
                // File access is off in every form. JavaScript, DOM storage and databases stay on,
                // and nothing is cached or saved.
                allowUniversalAccessFromFileURLs = false
                allowFileAccessFromFileURLs = false
                allowFileAccess = false

                javaScriptEnabled = true
                domStorageEnabled = true
                databaseEnabled = true

                savePassword = false
                saveFormData = false

                cacheMode = WebSettings.LOAD_NO_CACHE

                userAgentString = PlatformXUA.getTrackUA()

                // A value of 100 keeps page text at its own size regardless of the system font
                // scale.
                textZoom = 100
            }
            webView.overScrollMode = View.OVER_SCROLL_NEVER
            webView.isVerticalScrollBarEnabled = false

            return this
        }

        fun registerJSBridgeHandler(handler: JSHandler) = apply {
            jsbManager.registerHandler(handler)
        }

        fun withWebContentsDebuggingEnabled(enable: Boolean) = apply {
            // This is a static WebView switch, so it applies to every WebView in the process, not
            // just this one.
            WebView.setWebContentsDebuggingEnabled(enable)
        }

        fun withDefaultWebViewClient(chain: Interceptor.Chain<String, Boolean>, onPageFinished: (() -> Unit)? = null) = apply {
            addWebViewClient(object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    // Returning true from the chain stops the WebView from loading the URL itself;
                    // false lets it load.
                    return chain.process(url)
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    onPageFinished?.invoke()
                }
            })
        }

        fun withDefaultWebChromeClient() = apply {
            addChromeClient(object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    Log.d("TapSDKWebView", "Progress: $newProgress")
                }
            })
        }

        fun withCookies(url: String, cookies: Map<String, String> = emptyMap()) = apply {
            val webCookieManager = CookieManager.getInstance()
            // Each map entry becomes one name=value cookie for url, and flush then persists the
            // store. Call this before loading url so the request carries the cookies.
            webCookieManager.setAcceptCookie(true)

            cookies.forEach { (key, value) ->
                webCookieManager.setCookie(url, "$key=$value")
            }

            webCookieManager.flush()
        }

        fun withCustomization(customizer: WebView.() -> Unit) = apply {
            customizer(webView)
        }

        fun addWebViewClient(client: WebViewClient) = apply {
            compositeWebViewClient.add(client)
        }

        fun addChromeClient(client: android.webkit.WebChromeClient) = apply {
            compositeChromeClient.add(client)
        }

        fun build(): WebView {
            return webView
        }
    }


    object Cleaner{
        fun cleanup(webView: WebView){
            webView.stopLoading()
            webView.clearHistory()
            webView.clearCache(true)
            // Loading about:blank replaces the current page once history has been cleared.
            webView.loadUrl("about:blank")

            // This clears every cookie in the process-wide CookieManager, including cookies that
            // withCookies set for other views.
            CookieManager.getInstance().removeAllCookies(null)
        }

        fun destroy(webView: WebView) {
            cleanup(webView)
            (webView.parent as? ViewGroup)?.removeView(webView)
            webView.destroy()
        }
    }
}
