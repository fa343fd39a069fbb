/*
 * Stand-in for the TapTap SDK kit's poll strategies (the SDK core is not served here).
 */
package com.taptap.sdk.kit.internal.poller.strategy

interface PollStrategy {
    /** Whether poll number count (0 for the first) runs. */
    fun shouldPoll(count: Int): Boolean
}

/** Polls until stopped. */
class InfiniteStrategy : PollStrategy {
    override fun shouldPoll(count: Int): Boolean = true
}
