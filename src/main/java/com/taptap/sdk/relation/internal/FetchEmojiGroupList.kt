/*
 * Fetches the default emoji groups with one GET request and reports the outcome through the
 * callback. The request sends the query style=all, parses the body with EmojiGroupDecoder and
 * retries using the request's own backoff handler.
 */
package com.taptap.sdk.relation.internal

import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.relation.internal.model.EmojiGroup

internal suspend fun fetchEmojiGroupList(
    callback: TapTapCallback<EmojiGroup>,
) {
    val query = mutableMapOf("style" to "all")
    val headers = mutableMapOf<String, String>()
    val param = netApi.get("/emoji/v1/default-groups")
    for ((key, value) in query) {
        param.addQuery(key, value)
    }
    for ((key, value) in headers) {
        param.addHeader(key, value)
    }
    val result = TapHttpCall(
        param,
        TapHttpParser.SdkDefaultParser { EmojiGroupDecoder(it) },
        TapHttpRetry.SdkDefault(param.backoffHandler),
    ).enqueueResult()
    // On success the decoded group goes to onSuccess. On failure its exception goes to onFail,
    // with a fixed message when the exception has none.
    if (result.isSuccess) {
        callback.onSuccess(result.getOrThrow() as EmojiGroup)
    }
    result.exceptionOrNull()?.let {
        callback.onFail(TapTapException(it.message ?: "fetch emoji list failed"))
    }
}
