/*
 * Posts to user-settings/v1/general to switch the banner notice setting, and reports completion
 * through a Unit callback. Unlike setAlias and setMute, the body carries only the banner_notice
 * flag and no user id. SetNotificationSettingResultParser decodes the response, and retries use
 * the param's backoff handler.
 */
package com.taptap.sdk.relation.internal

import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.http.param.TapHttpJsonParam

import org.json.JSONObject

internal suspend fun setNotificationSetting(
    enable: Boolean,
    callback: TapTapCallback<Unit>
) {
    val body = JSONObject().apply {
        put("banner_notice", enable)
    }.toString()
    val params = mutableMapOf<String, String>()
    val param: TapHttpJsonParam = netApi.postJson("user-settings/v1/general")
    for ((key, value) in params) {
        param.addQuery(key, value)
    }
    param.addBody(JSONObject(body))
    TapHttpCall(
        param,
        TapHttpParser.SdkDefaultParser { SetNotificationSettingResultParser(it) },
        TapHttpRetry.SdkDefault(param.backoffHandler)
    ).enqueueResult().onSuccess {
        callback.onSuccess(it)
    }.onFailure {
        // If the throwable has no message, a fixed failure text is used instead.
        callback.onFail(TapTapException(it.message ?: "set notification failed"))
    }
}
