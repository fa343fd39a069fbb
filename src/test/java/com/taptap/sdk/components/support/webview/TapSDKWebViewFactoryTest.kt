/*
 * Builds a web view through the factory, with a recording interceptor placed ahead of
 * DefaultInterceptor and a JS bridge handler registered. It checks that loading a URL passes
 * through the chain without being overridden. It also checks that a notice sent to the TapSDKApi
 * interface reaches the handler with the open id.
 */
package com.taptap.sdk.components.support.webview

import com.taptap.sdk.SignedInSdk
import com.taptap.sdk.components.support.webview.inteceptor.DefaultInterceptor
import com.taptap.sdk.components.support.webview.inteceptor.Interceptor
import com.taptap.sdk.components.support.webview.inteceptor.RealChain
import com.taptap.sdk.components.support.webview.jsbridge.delegate.JavascriptInterfaceDelegate
import com.taptap.sdk.components.support.webview.jsbridge.handler.OpenUserProfileDialogHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TapSDKWebViewFactoryTest {

    @Test
    fun pageLoadsThroughTheInterceptorsAndCallsAHandler() {
        val activity = SignedInSdk().activity
        val intercepted = mutableListOf<String?>()
        val recorder = object : Interceptor<String, Boolean> {
            override fun intercept(chain: Interceptor.Chain<String, Boolean>): Boolean {
                // Records the request, then passes it on through chain.process, so
                // DefaultInterceptor decides the result.
                intercepted += chain.request
                return chain.process(chain.request!!)
            }
        }
        val openedUsers = mutableListOf<String>()
        val webView = TapSDKWebViewFactory.create(activity)
            .applyTapSDKBasicSettings()
            .withDefaultWebViewClient(RealChain(listOf(recorder, DefaultInterceptor())))
            .registerJSBridgeHandler(OpenUserProfileDialogHandler("openTapUserCard", activity) { openedUsers += it })
            .build()

        val url = "https://example.com/leaderboard"
        // false means the web view loads the URL itself; the recorder must have seen it exactly
        // once.
        assertFalse(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, url))
        assertEquals(listOf(url), intercepted)

        val bridge = shadowOf(webView).getJavascriptInterface("TapSDKApi") as JavascriptInterfaceDelegate
        // handlerName selects the handler registered as "openTapUserCard", and data.open_id is
        // what reaches the lambda.
        bridge.notice("""{"handlerName":"openTapUserCard","data":{"open_id":"u-42"}}""")
        assertEquals(listOf("u-42"), openedUsers)
    }
}
