/*
 * Coroutine helpers that share one lazily created scope whose base dispatcher is a single thread
 * named tap_relation. runAsync and the runOnMain variants launch on that scope but override the
 * dispatcher with IO or Main. They return the Job, so the caller can cancel the block.
 * dispatchMain instead switches an already running coroutine to Main and resumes after block
 * finishes.
 */
package com.taptap.sdk.profile.support.internal.extensions

import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal val profileScope: CoroutineScope by lazy {
    CoroutineScope(
        SupervisorJob() + Executors.newSingleThreadExecutor { r -> Thread(r, "tap_relation") }.asCoroutineDispatcher()
    )
}

internal suspend fun dispatchMain(block: suspend () -> Unit) {
    withContext(Dispatchers.Main) {
        block()
    }
}

internal fun runAsync(block: suspend () -> Unit): Job {
    return profileScope.launch(Dispatchers.IO) {
        block()
    }
}

internal fun runOnMain(block: suspend () -> Unit): Job {
    return runOnMainWithDelay(0L, block)
}

internal fun runOnMainWithDelay(delayMillis: Long = 0, block: suspend () -> Unit): Job {
    return profileScope.launch(Dispatchers.Main) {
        // With a delay of 0 this returns at once, so runOnMain simply runs block through the Main
        // dispatcher.
        delay(delayMillis)
        block()
    }
}
