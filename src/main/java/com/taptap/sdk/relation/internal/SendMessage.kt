/*
 * Sends a text message to a user's thread as a JSON POST to message/v1/send and reports the
 * decoded SendMessageResult through the callback. The body holds the receiver as thread_id, the
 * text as contents and the caller's send_id. SendMessageResultDecoder decodes the reply under the
 * default retry policy.
 */
package com.taptap.sdk.relation.internal

import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.relation.internal.extensions.toTapTapException
import com.taptap.sdk.relation.internal.model.SendMessageResult
import org.json.JSONObject

internal suspend fun sendMessage(
    receiverUserId: String,
    messageContent: String,
    sendId: String,
    callback: TapTapCallback<SendMessageResult>
) {
    val json = JSONObject().apply {
        put("thread_id", receiverUserId)
        // thread_type is always "user", so the thread here is always addressed by the receiver's
        // user ID.
        put("thread_type", "user")
        put("contents", messageContent)
        put("send_id", sendId)
    }
    val body = json.toString()
    val query = LinkedHashMap<String, String>()
    val param = netApi.postJson("message/v1/send")
    for ((key, value) in query) {
        param.addQuery(key, value)
    }
    param.addBody(JSONObject(body))
    val call = TapHttpCall(
        param,
        TapHttpParser.SdkDefaultParser(decoder = SendMessageResultDecoder),
        TapHttpRetry.SdkDefault(param.backoffHandler)
    )
    val result = call.enqueueResult()
    result.onSuccess {
        callback.onSuccess(it)
    }.onFailure {
        // Every failure is converted by toTapTapException, which receives a fixed Chinese text as
        // its argument.
        callback.onFail(it.toTapTapException("发送失败，请稍候再试"))
    }
}
