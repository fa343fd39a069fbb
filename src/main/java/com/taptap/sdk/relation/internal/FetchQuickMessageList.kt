/*
 * Fetches the quick-message list with a GET that carries no extra query parameters or headers,
 * then waits for the retried call. The decoded list goes to onSuccess, and the error goes to
 * onFail.
 */
package com.taptap.sdk.relation.internal

import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.relation.internal.model.QuickMessageList

internal suspend fun fetchQuickMessageList(callback: TapTapCallback<QuickMessageList>) {
    val query = mutableMapOf<String, String>()
    val header = mutableMapOf<String, String>()
    val param = netApi.get("message/v1/quick-message-list")
    for ((key, value) in query) {
        param.addQuery(key, value)
    }
    for ((key, value) in header) {
        param.addHeader(key, value)
    }
    // The retry policy uses the request's own backoff handler.
    val response = TapHttpCall<QuickMessageList>(
        param,
        TapHttpParser.SdkDefaultParser { QuickMessageListDecoder(it) },
        TapHttpRetry.SdkDefault(param.backoffHandler)
    ).enqueueResult()
    if (response.isSuccess) {
        callback.onSuccess(response.getOrThrow())
    }
    // A failure without a message is reported with a fixed text instead.
    response.exceptionOrNull()?.let {
        callback.onFail(TapTapException(it.message ?: "fetch quick message list failed"))
    }
}
