/*
 * Stand-in for the TapTap SDK common module's retry helper (the SDK core is not served here): a
 * request that could not reach the service (an I/O error) runs again; a reply, even a refusal
 * (TapNetworkException), is final.
 */
package com.taptap.sdk.common.network.retry

import com.taptap.sdk.common.network.throwable.TapNetworkException
import kotlinx.coroutines.delay
import java.io.IOException

sealed class RetryStrategy {
    /** The wait before retry number attempt (0 for the first), or null when none is left. */
    abstract fun delayFor(attempt: Int): Long?

    /** times retries, delayMillis apart. */
    class Fixed(private val times: Int = 2, private val delayMillis: Long = 500L) : RetryStrategy() {
        override fun delayFor(attempt: Int): Long? = if (attempt < times) delayMillis else null
    }
}

object RetryUtils {
    suspend fun <T> retry(strategy: RetryStrategy, block: suspend () -> T): T {
        var attempt = 0
        while (true) {
            try {
                return block()
            } catch (e: IOException) {
                if (e is TapNetworkException) throw e
                delay(strategy.delayFor(attempt++) ?: throw e)
            }
        }
    }
}
