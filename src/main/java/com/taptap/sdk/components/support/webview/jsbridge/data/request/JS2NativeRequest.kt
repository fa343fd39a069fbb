package com.taptap.sdk.components.support.webview.jsbridge.data.request

import com.taptap.sdk.components.support.webview.jsbridge.JSContext

/**
 * [JS2NativeRequest] data class
 *
 *
 * @param jsContext             JavaScript 上下文
 * @param action                调用模块名称
 * @param data                  字符串参数
 */
data class JS2NativeRequest(
    val jsContext: JSContext,
    val action: String,
    val data: String
)
