/*
 * Requests a messenger token by POSTing a small JSON body, then awaits the retried call. The
 * decoded token goes to onSuccess, and the request's error goes to onFail.
 */
package com.taptap.sdk.relation.internal

import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.relation.internal.model.MessengerToken
import org.json.JSONObject

internal suspend fun fetchMessengerToken(callback: TapTapCallback<MessengerToken>) {
    // The body is {"svc":"taptap.im"}, which names the service in the token request.
    val body: String? = JSONObject().apply {
        put("svc", "taptap.im")
    }.toString()
    val query = mutableMapOf<String, String>()
    val param = netApi.postJson("/bifrost/v1/issue-token")
    for ((key, value) in query) {
        param.addQuery(key, value)
    }
    // The serialized body is parsed back into a JSONObject before it is attached to the request.
    param.addBody(if (body != null) JSONObject(body) else JSONObject())
    val response = TapHttpCall<MessengerToken>(
        param,
        TapHttpParser.SdkDefaultParser { MessengerTokenDecoder(it) },
        TapHttpRetry.SdkDefault(param.backoffHandler)
    ).enqueueResult()
    if (response.isSuccess) {
        callback.onSuccess(response.getOrThrow())
    }
    // A failure without a message is reported with a fixed text.
    response.exceptionOrNull()?.let {
        callback.onFail(TapTapException(it.message ?: "fetch messenger token failed"))
    }
}
