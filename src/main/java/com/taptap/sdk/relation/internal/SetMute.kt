/*
 * Posts to message/v1/set-notice to turn message notices on or off for the user identified by
 * sdkUserId, and reports completion through a Unit callback. The request follows the same sequence
 * as setAlias: build the body, attach it, parse with SetMuteResultParser, and retry with the
 * param's backoff handler.
 */
package com.taptap.sdk.relation.internal

import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.http.param.TapHttpJsonParam

import org.json.JSONObject

internal suspend fun setMute(
    sdkUserId: String,
    notice: Boolean,
    callback: TapTapCallback<Unit>
) {
    val body = JSONObject().apply {
        put("sdk_user_id", sdkUserId)
        // The notice flag is sent as the enabled field, so passing true sends enabled=true.
        put("enabled", notice)
    }.toString()
    val params = mutableMapOf<String, String>()
    val param: TapHttpJsonParam = netApi.postJson("message/v1/set-notice")
    for ((key, value) in params) {
        param.addQuery(key, value)
    }
    param.addBody(JSONObject(body))
    TapHttpCall(
        param,
        TapHttpParser.SdkDefaultParser { SetMuteResultParser(it) },
        TapHttpRetry.SdkDefault(param.backoffHandler)
    ).enqueueResult().onSuccess {
        callback.onSuccess(it)
    }.onFailure {
        callback.onFail(TapTapException(it.message ?: "set notice failed"))
    }
}
