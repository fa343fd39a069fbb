/*
 * Marks follow messages as read on the server and then refreshes the unread counters. A JSON body
 * with type follow is posted to message/v1/mark-read. Only when that call succeeds is
 * RelationApi.fetchUnreadCount started, and its result is written into MessengerDataStore's
 * followCount and unreadMessageCount.
 */
package com.taptap.sdk.relation.internal

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.relation.internal.datastore.MessengerDataStore
import com.taptap.sdk.relation.internal.logger.logError
import com.taptap.sdk.relation.internal.model.UnreadTotalResponse
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer
import org.json.JSONObject
import kotlin.reflect.typeOf

internal suspend fun markAsRead() {
    // The body is built as a string here and turned back into a JSONObject when it is handed to
    // addBody.
    val body = JSONObject().apply {
        put("type", "follow")
    }.toString()
    val queries = mutableMapOf<String, String>()
    val param = netApi.postJson("message/v1/mark-read")
    for ((key, value) in queries) {
        param.addQuery(key, value)
    }
    param.addBody(if (body != null) JSONObject(body) else JSONObject())
    TapHttpCall(
        param,
        TapHttpParser.SdkDefaultParser<Unit> { obj: JsonObject? ->
            // Decode the response body; decoding errors are logged and yield null
            var res: Unit? = null
            if (obj != null) {
                try {
                    val json = TapJson.json
                    @Suppress("UNCHECKED_CAST")
                    val serializer = json.serializersModule
                        .serializer(typeOf<Unit?>()) as KSerializer<Unit?>
                    res = json.decodeFromJsonElement(serializer, obj)
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", throwable = e)
                }
            }
            res
        },
        TapHttpRetry.SdkDefault(param.backoffHandler)
    ).enqueueResult()
        .onSuccess {
            // Counts are fetched again only after mark-read has succeeded, so the stored numbers
            // reflect the state after the change.
            RelationApi.fetchUnreadCount(object : TapTapCallback<UnreadTotalResponse> {
                override fun onSuccess(result: UnreadTotalResponse) {
                    MessengerDataStore.apply {
                        followCount.value = result.followCount
                        unreadMessageCount.value = result.messageUnreadCount
                    }
                }

                // If the refresh fails, the stored counts keep their previous values and only a
                // log entry is written.
                override fun onFail(exception: TapTapException) {
                    logError("fetchUnreadCount fail", exception)
                }
            })
        }
        .onFailure {
            // A failed mark-read skips the count refresh entirely.
            logError("markAsRead failed", it)
        }
}
