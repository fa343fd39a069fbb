/*
 * Requests the signed-in account from /account/v1/me and stores its user in
 * TapRelationInternal.currentUser. The request comes from netApi and is sent through TapHttpCall
 * with a JSON parser and a retry policy built on the request's own backoffHandler. The outcome is
 * handled by the onSuccess and onFailure chain, and the function itself returns nothing.
 */
package com.taptap.sdk.relation.internal

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.relation.internal.logger.logError
import com.taptap.sdk.relation.internal.model.SdkAccountResponse
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer
import kotlin.reflect.typeOf

internal suspend fun fetchSdkUser() {
    val queries = mutableMapOf<String, String>()
    val headers = mutableMapOf<String, String>()
    // Each entry of the two maps below is copied onto this request before it is sent.
    val param = netApi.get("/account/v1/me")
    for ((key, value) in queries) {
        param.addQuery(key, value)
    }
    for ((key, value) in headers) {
        param.addHeader(key, value)
    }
    TapHttpCall(
        param,
        TapHttpParser.SdkDefaultParser<SdkAccountResponse> { obj: JsonObject? ->
            // Decode the response body; decoding errors are logged and yield null
            var res: SdkAccountResponse? = null
            if (obj != null) {
                try {
                    val json = TapJson.json
                    @Suppress("UNCHECKED_CAST")
                    val serializer = json.serializersModule
                        .serializer(typeOf<SdkAccountResponse?>()) as KSerializer<SdkAccountResponse?>
                    res = json.decodeFromJsonElement(serializer, obj)
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", throwable = e)
                }
            }
            // Null comes back both for an absent body and for a body that failed to decode.
            res
        },
        TapHttpRetry.SdkDefault(param.backoffHandler)
    ).enqueueResult()
        .onSuccess { res ->
            TapRelationInternal.currentUser = res.user
        }
        .onFailure {
            // On failure only a log entry is written, and currentUser keeps whatever value it had.
            logError("getSdkUser failed", it)
        }
}
