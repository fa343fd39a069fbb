/*
 * Fetches a link for an open URL through RepApiService on a background job, retrying with a fixed
 * strategy. It then hands the response, or a wrapped error, to a TapTapCallback.
 */
package com.taptap.sdk.rep.internal.api

import com.taptap.sdk.common.network.provideRetrofit
import com.taptap.sdk.common.network.retry.RetryStrategy
import com.taptap.sdk.common.network.retry.RetryUtils
import com.taptap.sdk.common.network.throwable.TapNetworkException
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.getBaseUrl
import com.taptap.sdk.kit.internal.extensions.getTapVersionCode
import com.taptap.sdk.kit.internal.http.TapHttpException
import com.taptap.sdk.rep.internal.extensions.getErrorMessage
import com.taptap.sdk.rep.internal.extensions.runAsync
import com.taptap.sdk.rep.internal.model.RepResponse
import kotlinx.coroutines.Job

internal object RepRepository {
    /**
     * Built on first use from the Retrofit instance for getBaseUrl(), then reused.
     */
    private val apiService by lazy {
        provideRetrofit(getBaseUrl()).create(RepApiService::class.java)
    }

    fun getRepLink(
        openUrl: String,
        callback: TapTapCallback<RepResponse>,
    ): Job {
        return runAsync {
            try {
                val params = mutableMapOf<String, String>()
                params["open_url"] = openUrl
                // The version code is sent only when it is zero or more.
                getTapVersionCode().takeIf { it >= 0 }?.let {
                    params["taptap_version_code"] = it.toString()
                }
                callback.onSuccess(RetryUtils.retry(RetryStrategy.Fixed()) {
                    apiService.getRepLink(params)
                })
            } catch (t: TapNetworkException) {
                // The service's refusal goes on as a ServerError, whose error field tells a bad
                // client id or request apart.
                callback.onFail(TapHttpException.ServerError(t.status, TapHttpException.ErrorData(t.err.code, t.err.error, t.err.msg)))
            } catch (t: Throwable) {
                // onSuccess runs inside this try, so an exception it throws also lands here and
                // goes to onFail.
                callback.onFail(TapTapException(t.getErrorMessage("获取Rep链接失败")))
            }
        }
    }
}
