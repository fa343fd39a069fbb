/*
 * Coroutine helpers for cloud save: one lazily created scope backed by a single-thread executor,
 * plus launchers for background and main-thread work and a suspend switch to Main.
 */
package com.taptap.sdk.cloudsave.internal.extensions

import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private val cloudSaveScope by lazy {
    CoroutineScope(
        SupervisorJob() + Executors.newSingleThreadExecutor {
            Thread(it, "tap_achievement")
        }.asCoroutineDispatcher()
    )
}

internal suspend fun dispatchMain(block: suspend () -> Unit) =
    withContext(Dispatchers.Main) { block() }

internal fun runAsync(block: suspend () -> Unit) =
    cloudSaveScope.launch(Dispatchers.IO) { block() }

internal fun runOnMain(
    block: suspend () -> Unit,
): Job = runOnMainWithDelay(0, block)

internal fun runOnMainWithDelay(delayMillis: Long = 0, block: suspend () -> Unit) =
    cloudSaveScope.launch(Dispatchers.Main) {
        // A zero or negative delay returns without suspending, so runOnMain starts the block as
        // soon as Main runs it.
        delay(delayMillis)
        block()
    }
