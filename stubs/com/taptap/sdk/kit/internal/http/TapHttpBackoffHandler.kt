/*
 * Stand-in for the TapTap SDK kit's retry pacing of one request (the SDK core is not served
 * here): a few retries, each waiting twice as long as the one before.
 */
package com.taptap.sdk.kit.internal.http

class TapHttpBackoffHandler(private val maxRetries: Int = 2, private val firstDelayMillis: Long = 500L) {
    /** The wait before retry number attempt (0 for the first), or null when none is left. */
    fun nextDelay(attempt: Int): Long? =
        if (attempt < maxRetries) firstDelayMillis shl attempt else null
}
