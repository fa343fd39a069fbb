/*
 * Sends a sharing message to one user as a JSON POST to message/v1/share and reports the outcome
 * only through the supplied callback. The request body is built first and attached to the param
 * object returned by netApi.postJson. The call then runs with the SDK default parser and a default
 * retry tied to that param's backoff handler. The inline parser turns the response JSON into a
 * SendSharingMessageResult, and success or failure of the enqueued call is forwarded to the
 * callback.
 */
package com.taptap.sdk.relation.internal

import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.http.param.TapHttpJsonParam
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.relation.internal.extensions.toTapTapException
import com.taptap.sdk.relation.internal.model.SendSharingMessageResult

import kotlinx.serialization.serializer

import kotlin.reflect.typeOf

import org.json.JSONObject

internal suspend fun sendSharingMessage(
    receiverUserId: String,
    messageContent: String,
    sharingReq: String,
    sendId: String,
    callback: TapTapCallback<SendSharingMessageResult>
) {
    val body = JSONObject().apply {
        put("thread_id", receiverUserId)
        // thread_type is always the fixed value user, so receiverUserId is sent as the id of a
        // user thread.
        put("thread_type", "user")
        put("contents", messageContent)
        put("sharing", sharingReq)
        put("send_id", sendId)
    }.toString()
    val params = mutableMapOf<String, String>()
    val param: TapHttpJsonParam = netApi.postJson("message/v1/share")
    for ((key, value) in params) {
        param.addQuery(key, value)
    }
    param.addBody(JSONObject(body))
    TapHttpCall(
        param,
        TapHttpParser.SdkDefaultParser { jsonObject ->
            var result: SendSharingMessageResult? = null
            if (jsonObject != null) {
                try {
                    val json = TapJson.json
                    result = json.decodeFromJsonElement(
                        json.serializersModule.serializer(typeOf<SendSharingMessageResult?>()),
                        jsonObject
                    ) as SendSharingMessageResult?
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", throwable = e)
                }
            }
            // This is null when the response JSON is null or when decoding throws; the exception
            // is only logged, not rethrown.
            result
        },
        TapHttpRetry.SdkDefault(param.backoffHandler)
    ).enqueueResult().onSuccess {
        callback.onSuccess(it)
    }.onFailure {
        // The failure is converted by the toTapTapException extension, which is given a fixed
        // fallback message string.
        callback.onFail(it.toTapTapException("发送失败，请稍候再试"))
    }
}
