/*
 * Routes each JS2NativeRequest to the JSHandler registered under its action, in a single shared
 * registry reached through getInstance.
 */
package com.taptap.sdk.components.support.webview.jsbridge

import com.taptap.sdk.components.support.webview.jsbridge.data.request.JS2NativeRequest
import com.taptap.sdk.components.support.webview.jsbridge.data.response.JS2NativeResponse

/**
 * [DefaultJSBridgeManager] class.
 */
class DefaultJSBridgeManager private constructor() : JSBManager {

    private val handlers = mutableMapOf<String, JSHandler>()

    override suspend fun execute(request: JS2NativeRequest): JS2NativeResponse {
        val action = request.action
        // An unknown action throws here, outside the try, rather than returning a failure
        // response.
        val handler = handlers[action] ?: throw IllegalStateException("JSBridge handler not found for action: $action")

        return try {
            handler.handle(request)
        } catch (e: Exception) {
            JS2NativeResponse(success = false, message = e.message)
        }
    }

    override fun registerHandler(handler: JSHandler) {
        // A later handler with the same action replaces the earlier one.
        handlers[handler.action] = handler
    }

    override fun unregisterHandler(moduleName: String) {
        handlers.remove(moduleName)
    }

    companion object {
        @Volatile
        private var instance: DefaultJSBridgeManager? = null
        fun getInstance(): DefaultJSBridgeManager {
            return instance ?: synchronized(this) {
                instance ?: DefaultJSBridgeManager().also { instance = it }
            }
        }
    }
}
