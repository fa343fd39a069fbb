/*
 * Fetches one page of friends' activity status and hands it to a TapTapCallback. An empty nextUrl
 * requests the first page at /friend/v1/list-active-status. A non-empty nextUrl is parsed, and its
 * path and query parameters rebuild the request for the following page. Both branches decode
 * through parseStatusList and report through the same success and failure handlers.
 */
package com.taptap.sdk.relation.internal

import android.net.Uri
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.relation.internal.extensions.getQueryMap
import com.taptap.sdk.relation.internal.model.LoopFriendsActivityStatusList
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer
import kotlin.reflect.typeOf

// Decodes the response body; decoding errors are logged and yield null
private fun parseStatusList(obj: JsonObject?): LoopFriendsActivityStatusList? {
    // Null is returned when the body is absent or decoding throws, and the exception is logged
    // under the TapJson tag.
    var res: LoopFriendsActivityStatusList? = null
    if (obj != null) {
        try {
            val json = TapJson.json
            @Suppress("UNCHECKED_CAST")
            val serializer = json.serializersModule
                .serializer(typeOf<LoopFriendsActivityStatusList?>()) as KSerializer<LoopFriendsActivityStatusList?>
            res = json.decodeFromJsonElement(serializer, obj)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
        }
    }
    return res
}

internal suspend fun multiGetActivityStatus(
    nextUrl: String,
    callback: TapTapCallback<LoopFriendsActivityStatusList>,
) {
    // Both branches yield the value of enqueueResult, so the result is handled the same way below.
    val result = if (nextUrl.isNotEmpty()) {
        // Follow the next-page url: reuse its path and query parameters
        val url = Uri.parse(nextUrl)
        // When the parsed Uri has no path, the first-page endpoint is used together with the
        // queries from nextUrl.
        val path = url.path ?: "/friend/v1/list-active-status"
        val queries = url.getQueryMap()
        val headers = mutableMapOf<String, String>()
        val param = netApi.get(path)
        for ((key, value) in queries) {
            param.addQuery(key, value)
        }
        for ((key, value) in headers) {
            param.addHeader(key, value)
        }
        TapHttpCall(
            param,
            TapHttpParser.SdkDefaultParser<LoopFriendsActivityStatusList> { obj: JsonObject? -> parseStatusList(obj) },
            TapHttpRetry.SdkDefault(param.backoffHandler)
        ).enqueueResult()
    } else {
        val queries = mutableMapOf<String, String>()
        val headers = mutableMapOf<String, String>()
        val param = netApi.get("/friend/v1/list-active-status")
        for ((key, value) in queries) {
            param.addQuery(key, value)
        }
        for ((key, value) in headers) {
            param.addHeader(key, value)
        }
        TapHttpCall(
            param,
            TapHttpParser.SdkDefaultParser<LoopFriendsActivityStatusList> { obj: JsonObject? -> parseStatusList(obj) },
            TapHttpRetry.SdkDefault(param.backoffHandler)
        ).enqueueResult()
    }
    result.onSuccess {
        callback.onSuccess(it)
    }.onFailure {
        // A failure becomes a TapTapException carrying the original message, or a fixed text when
        // that message is null. The original throwable itself is not passed on to the callback.
        callback.onFail(TapTapException(it.message ?: "multi get friends failed"))
    }
}
