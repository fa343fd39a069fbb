/*
 * Stand-in for the TapTap SDK kit's request call (the SDK core is not served here): sends the
 * request through OkHttp, retries under the retry rule, and parses the reply. Every error ends in
 * a failed Result holding a TapTapException (TapHttpException).
 */
package com.taptap.sdk.kit.internal.http.call

import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.http.TapHttpException
import com.taptap.sdk.kit.internal.http.TapTime
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.http.param.TapHttpParam
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class TapHttpCall<T>(
    private val param: TapHttpParam,
    private val parser: TapHttpParser<T>,
    private val retry: TapHttpRetry,
) {
    suspend fun enqueueResult(): Result<T> {
        var attempt = 0
        while (true) {
            val error = try {
                return Result.success(send())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                e
            }
            val wait = retry.retryDelay(attempt++, error)
            if (wait == null) {
                return Result.failure(error as? TapTapException ?: TapHttpException(error.message ?: error.toString(), error))
            }
            delay(wait)
        }
    }

    private suspend fun send(): T {
        val call = param.http.client.newCall(param.toRequest())
        val response = suspendCancellableCoroutine { cont ->
            cont.invokeOnCancellation { call.cancel() }
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) = cont.resumeWithException(e)

                override fun onResponse(call: Call, response: Response) = cont.resume(response)
            })
        }
        return response.use {
            TapTime.sync(it.headers.getDate("Date"))
            parser.parse(it)
        }
    }
}
