/*
 * Stand-in for the TapTap SDK kit's poller (the SDK core is not served here): runs a block in a
 * scope every interval milliseconds while its strategy lets it go on.
 */
package com.taptap.sdk.kit.internal.poller

import com.taptap.sdk.kit.internal.poller.strategy.PollStrategy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class Poller<T> internal constructor(
    private val scope: CoroutineScope,
    private val interval: Long,
    private val strategy: PollStrategy,
) {
    private var job: Job? = null

    val isPolling: Boolean
        get() = job?.isActive == true

    fun startPoll(block: suspend () -> T) {
        stopPoll()
        job = scope.launch {
            var count = 0
            while (isActive && strategy.shouldPoll(count++)) {
                block()
                delay(interval)
            }
        }
    }

    fun stopPoll() {
        job?.cancel()
        job = null
    }

    companion object
}

fun <T> Poller.Companion.create(scope: CoroutineScope, interval: Long, strategy: PollStrategy): Poller<T> =
    Poller(scope, interval, strategy)
