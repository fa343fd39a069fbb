/*
 * Posts to /friend/v1/set-alias to store an alias for the user identified by sdkUserId, and
 * reports completion through a Unit callback. The body is attached to the param from netApi.
 * SetAliasResultParser decodes the response, and the default retry uses that param's backoff
 * handler.
 */
package com.taptap.sdk.relation.internal

import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.http.param.TapHttpJsonParam

import org.json.JSONObject

internal suspend fun setAlias(
    sdkUserId: String,
    alias: String,
    callback: TapTapCallback<Unit>
) {
    val body = JSONObject().apply {
        put("sdk_user_id", sdkUserId)
        put("alias", alias)
    }.toString()
    val params = mutableMapOf<String, String>()
    val param: TapHttpJsonParam = netApi.postJson("/friend/v1/set-alias")
    for ((key, value) in params) {
        param.addQuery(key, value)
    }
    param.addBody(JSONObject(body))
    TapHttpCall(
        param,
        TapHttpParser.SdkDefaultParser { SetAliasResultParser(it) },
        TapHttpRetry.SdkDefault(param.backoffHandler)
    ).enqueueResult().onSuccess {
        callback.onSuccess(it)
    }.onFailure {
        // Failures are wrapped in a new TapTapException; if the throwable has no message, a fixed
        // text is used instead.
        callback.onFail(TapTapException(it.message ?: "set alias failed"))
    }
}
