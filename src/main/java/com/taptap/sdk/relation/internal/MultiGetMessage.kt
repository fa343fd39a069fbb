/*
 * Retrieves several chat messages from one user's thread by ID with a GET to
 * /message/v1/multi-get. The receiver's user ID is sent as thread_id and the message IDs as one
 * comma-joined ids value. MessageListDecoder decodes the body under the default retry policy. A
 * successful list is handed to the callback, and a failure goes to logError and then to the
 * callback.
 */
package com.taptap.sdk.relation.internal

import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.relation.internal.logger.logError
import com.taptap.sdk.relation.internal.model.ChatMessageList

internal suspend fun multiGetMessage(
    receiverUserId: String,
    messageIds: List<String>,
    callback: TapTapCallback<ChatMessageList>
) {
    // For example, receiver "u1" with IDs ["m1","m2"] gives thread_id=u1 and ids=m1,m2.
    val query = mutableMapOf(
        "thread_id" to receiverUserId,
        "ids" to messageIds.joinToString(",")
    )
    val headers = LinkedHashMap<String, String>()
    val param = netApi.get("/message/v1/multi-get")
    for ((key, value) in query) {
        param.addQuery(key, value)
    }
    for ((key, value) in headers) {
        param.addHeader(key, value)
    }
    val call = TapHttpCall(
        param,
        TapHttpParser.SdkDefaultParser(decoder = MessageListDecoder),
        TapHttpRetry.SdkDefault(param.backoffHandler)
    )
    val result = call.enqueueResult()
    result.onSuccess {
        callback.onSuccess(it)
    }.onFailure {
        logError("multiGetMessage fail", it)
        callback.onFail(it as? TapTapException ?: TapTapException(it.message))
    }
}
