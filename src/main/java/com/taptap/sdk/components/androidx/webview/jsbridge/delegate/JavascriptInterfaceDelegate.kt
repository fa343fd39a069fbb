/*
 * Receives calls from page JavaScript through notice and parses each JSON payload into a handler
 * name and data. It drops an identical call that arrives while the same one is still being
 * handled, runs the request through the shared bridge manager, and returns the response data.
 * processingRequests is the in-flight set that ties these steps together. Each entry is removed
 * when its call finishes, when it is older than REQUEST_TIMEOUT_MS at the start of a later call,
 * or when cleanup is called.
 */
package com.taptap.sdk.components.androidx.webview.jsbridge.delegate

import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.taptap.sdk.components.support.webview.jsbridge.DefaultJSBridgeManager
import com.taptap.sdk.components.support.webview.jsbridge.DefaultWebViewContext
import com.taptap.sdk.components.support.webview.jsbridge.data.request.JS2NativeRequest
import com.taptap.sdk.components.support.webview.jsbridge.data.request.RawJSResponse
import com.taptap.sdk.kit.internal.TapLogger
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json

/**
 * JS 调用 Native 的统一入口，负责请求去重与日志
 */
internal class JavascriptInterfaceDelegate(
    private val webView: WebView
) {

    private val jsBridgeManager = DefaultJSBridgeManager.getInstance()

    // 请求去重缓存，防止重复处理相同请求（线程安全）
    private val processingRequests = ConcurrentHashMap<String, Long>()
    companion object {
        // An entry stamped at 1000 is dropped by a call at 6001 (5001 > 5000) but kept by a call
        // at 6000.
        private const val REQUEST_TIMEOUT_MS = 5000L // 5秒超时
        private const val TAG = "JavascriptInterfaceDelegate"
    }

    // 调用计数器，用于调试
    private val callIdCounter = AtomicLong(0)
    
    /**
     * 清理超时请求缓存
     */
    private fun cleanupTimeoutRequests() {
        val now = System.currentTimeMillis()
        // Expired keys are collected in one pass and removed in a second, so removal and logging
        // happen outside the iteration.
        val expiredKeys = ArrayList<String>()
        for ((key, timestamp) in processingRequests) {
            if (now - timestamp > REQUEST_TIMEOUT_MS) {
                expiredKeys.add(key)
            }
        }
        for (key in expiredKeys) {
            processingRequests.remove(key)
            TapLogger.logi(TAG, "清理超时的JS请求: key=$key (超时${REQUEST_TIMEOUT_MS}ms)")
        }
    }
    
    /**
     * 清理所有未完成的请求
     */
    fun cleanup() {
        // Size is read before clearing so the log reports how many entries were dropped; with
        // concurrent calls it may differ slightly from what clear removes.
        val count = processingRequests.size
        processingRequests.clear()
        if (count > 0) {
            TapLogger.logi(TAG, "清理了 $count 个未完成的JS请求")
        }
    }

    /**
     * Exposed to page JavaScript; the WebView calls it on a background thread, not the main
     * thread.
     */
    @JavascriptInterface
    fun notice(params: String?): String? {
        // Used only to correlate the log lines of one call.
        val thisCallId = callIdCounter.incrementAndGet()
        val startTime = System.currentTimeMillis()
        TapLogger.logi(TAG, "[CallId: $thisCallId] notice方法被调用, params: $params")

        try {
            // 清理超时请求
            cleanupTimeoutRequests()

            // 解析原始JS响应
            val rawJSResponse =
                if (params != null) Json.decodeFromString<RawJSResponse>(params) else null

            // A null params value ends here; error throws, and the catch below turns that into a
            // null return.
            if (rawJSResponse == null) {
                error("parse raw js response failed, params: $params")
            }

            // 请求去重，防止重复处理
            val requestKey = "${rawJSResponse.handlerName}_${params.hashCode()}"
            // putIfAbsent is atomic, so only one of several concurrent identical calls stores its
            // timestamp and proceeds.
            val existingTimestamp = processingRequests.putIfAbsent(requestKey, startTime)

            if (existingTimestamp != null) {
                TapLogger.logi(TAG, "[CallId: $thisCallId] 检测到重复的JS调用: action=${rawJSResponse.handlerName}, 忽略重复请求")
                // The duplicate gets this fixed JSON, not the first call's result.
                return """{"success": true, "message": "duplicate request ignored"}"""
            }

            TapLogger.logi(TAG, "[CallId: $thisCallId] 开始处理JS调用: action=${rawJSResponse.handlerName}")

            // 构造JS请求
            val js2NativeRequest = JS2NativeRequest(
                jsContext = DefaultWebViewContext(webView),
                action = rawJSResponse.handlerName,
                data = rawJSResponse.data?.toString() ?: "{}",
            )

            // The finally removes the key whether execute returns or throws, so a failed call does
            // not block identical calls until the timeout.
            val js2NativeResponse = try {
                // 同步执行JS请求，这是在子线程，runBlocking 执行不会阻塞主线程
                runBlocking(Dispatchers.IO) {
                    jsBridgeManager.execute(js2NativeRequest)
                }
            } finally {
                // 请求处理完成，从缓存中移除
                processingRequests.remove(requestKey)
                TapLogger.logi(TAG, "[CallId: $thisCallId] 完成JS调用处理: action=${rawJSResponse.handlerName}")
            }

            TapLogger.logi(TAG, "[CallId: $thisCallId] JS调用成功: action=${rawJSResponse.handlerName}")
            return js2NativeResponse.data

        } catch (exception: Throwable) {
            // Any Throwable, from parsing or from a handler, is logged and returned to JavaScript
            // as null.
            TapLogger.loge(TAG, "[CallId: $thisCallId] JS调用失败", exception)
            return null
        }
    }
}
