/*
 * Builds a configured WebView through a fluent builder, and tears one down again. create wraps a
 * new WebView in a builder whose init installs a composite web-view client, a composite chrome
 * client and a JavaScript interface. Later calls add clients to those composites, apply settings,
 * set cookies or register bridge handlers. Each call changes the WebView at once and returns the
 * builder, and build hands back the same instance. Cleaner stops, clears and detaches a WebView
 * once it is no longer needed.
 */
package com.taptap.sdk.components.androidx.webview

import android.content.Context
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
import com.taptap.sdk.components.androidx.webview.jsbridge.delegate.JavascriptInterfaceDelegate
import com.taptap.sdk.kit.internal.utils.PlatformXUA

internal object TapSDKWebViewFactory{
  fun create(context: Context): WebViewBuilder {
    return WebViewBuilder(WebView(context))
  }

  class WebViewBuilder(private val webView: WebView) {
    /**
     * This composite is the WebView's client from init onward; clients passed to addWebViewClient
     * go into it and do not replace it on the view.
     */
    private val compositeWebViewClient = CompositeWebViewClient()
    private val compositeChromeClient = CompositeChromeClient()
    /**
     * Bridge handlers are registered on this manager, not on the WebView itself.
     */
    private val jsbManager: JSBManager = DefaultJSBridgeManager.getInstance()

    init {
      webView.webViewClient = compositeWebViewClient
      webView.webChromeClient = compositeChromeClient
      // Page scripts see the delegate as the global object TapSDKApi, but only once JavaScript is
      // enabled, which applyTapSDKBasicSettings does.
      webView.addJavascriptInterface(JavascriptInterfaceDelegate(webView), "TapSDKApi")
    }

    fun applyTapSDKBasicSettings(): WebViewBuilder {
      webView.settings.apply {
        // Every kind of file access is turned off, while JavaScript, DOM storage and database
        // storage are turned on. The cache is bypassed so each load goes to the network, and text
        // zoom is fixed at 100 percent.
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
        setTextZoom(100)
      }
      webView.overScrollMode = View.OVER_SCROLL_NEVER
      webView.isVerticalScrollBarEnabled = false
      return this
    }

    fun withCookies(url: String, cookies: Map<String, String> = mapOf()): WebViewBuilder {
      // Each map entry is stored as one key=value cookie for url; with the default empty map, this
      // call only enables cookie acceptance and flushes.
      CookieManager.getInstance().apply {
        setAcceptCookie(true)
        cookies.forEach { (key, value) ->
          setCookie(url, "$key=$value")
        }
        // flush writes the cookie store to persistent storage right away.
        flush()
      }
      return this
    }



    fun withWebContentsDebuggingEnabled(enable: Boolean): WebViewBuilder {
      // This is a static switch, so it affects every WebView in the process, not only this one.
      WebView.setWebContentsDebuggingEnabled(enable)
      return this
    }

    fun withDefaultWebChromeClient(): WebViewBuilder {
      val defaultChromeClient = object : WebChromeClient() {}
      return addChromeClient(defaultChromeClient)
    }

    fun addChromeClient(client: WebChromeClient): WebViewBuilder {
      compositeChromeClient.add(client)
      return this
    }

    fun withDefaultWebViewClient(
      chain: Interceptor.Chain<String, Boolean>,
      onPageFinished: (() -> Unit)? = null,
    ): WebViewBuilder {
      val defaultWebviewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(
          view: WebView,
          url: String,
        ): Boolean {
          // Returning true stops the WebView from loading url itself, so the chain's result
          // decides whether the navigation goes ahead.
          return chain.process(url)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
          super.onPageFinished(view, url)
          onPageFinished?.invoke()
        }
      }
      return addWebViewClient(defaultWebviewClient)
    }

    fun addWebViewClient(client: WebViewClient): WebViewBuilder {
      compositeWebViewClient.add(client)
      return this
    }

    fun withCustomization(customizer: WebView.() -> Unit): WebViewBuilder {
      customizer(webView)
      return this
    }

    fun registerJSBridgeHandler(handler: JSHandler): WebViewBuilder {
      jsbManager.registerHandler(handler)
      return this
    }

    /**
     * Returns the same WebView the builder wraps; every earlier call has already been applied to
     * it.
     */
    fun build() = webView
  }


  object Cleaner {
    fun destroy(webView: WebView) {
      // 停止加载并清理
      cleanup(webView)

      // 从父布局移除
      (webView.parent as? ViewGroup)?.removeView(webView)

      // This is called last, after the view has been cleared and detached from its parent, because
      // a destroyed WebView must not be used again.
      webView.destroy()
    }

    fun cleanup(webView: WebView){
      webView.apply {
        stopLoading()
        clearHistory()
        // Passing true also deletes the disk cache, not only the memory cache.
        clearCache(true)
        // Loading about:blank leaves an empty page in place of the last content. The cookies are
        // then removed through the process-wide CookieManager, which clears them for every WebView
        // in the app, with no completion callback.
        loadUrl("about:blank")
      }

      // 清除 Cookies
      CookieManager.getInstance().removeAllCookies(null)
    }
  }
}
