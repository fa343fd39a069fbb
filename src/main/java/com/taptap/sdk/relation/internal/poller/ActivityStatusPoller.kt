/*
 * Runs a suspend callback over and over on the messenger loop scope through a kit poller with an
 * infinite strategy, so it keeps polling until stop is called. Whichever of start or stop runs
 * first builds the poller.
 */
package com.taptap.sdk.relation.internal.poller

import com.taptap.sdk.kit.internal.poller.Poller
import com.taptap.sdk.kit.internal.poller.create
import com.taptap.sdk.kit.internal.poller.strategy.InfiniteStrategy
import com.taptap.sdk.relation.internal.messengerLoopScope

/**
 * Poller that periodically invokes the activity status callback on the messenger loop scope.
 */
internal class ActivityStatusPoller(
    private var interval: Long = 3001000L,
    private val callback: suspend () -> Unit
) {

    // Created on first use; the interval at that moment is the one the poller keeps.
    private val _poller: Poller<Unit> by lazy {
        Poller.create(
            messengerLoopScope,
            interval,
            InfiniteStrategy()
        )
    }

    fun start() {
        // Returns early while a poll is active, so a second start does not launch another loop.
        if (_poller.isPolling) return
        _poller.startPoll { callback() }
    }

    fun stop() {
        _poller.stopPoll()
    }

    fun update(interval: Long) {
        this.interval = interval
    }
}
