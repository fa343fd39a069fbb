/*
 * Stand-in for the TapTap SDK kit's retry rule (the SDK core is not served here). SdkDefault
 * retries a request that could not reach the service (an I/O error), paced by the request's
 * backoff handler; a reply, even a refusal, is final.
 */
package com.taptap.sdk.kit.internal.http.hanlder

import com.taptap.sdk.kit.internal.http.TapHttpBackoffHandler
import java.io.IOException

interface TapHttpRetry {
    /** The wait before retry number attempt (0 for the first) after error, or null to give up. */
    fun retryDelay(attempt: Int, error: Throwable): Long?

    class SdkDefault(private val backoffHandler: TapHttpBackoffHandler) : TapHttpRetry {
        override fun retryDelay(attempt: Int, error: Throwable): Long? =
            if (error is IOException) backoffHandler.nextDelay(attempt) else null
    }
}
