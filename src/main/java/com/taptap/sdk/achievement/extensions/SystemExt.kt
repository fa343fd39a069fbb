/*
 * Coroutine helpers for moving work between threads: dispatchMain suspends its caller while a
 * block runs on main, while the others launch jobs in achievementScope on IO or main.
 */
package com.taptap.sdk.achievement.extensions

import com.taptap.sdk.achievement.internal.achievementScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun dispatchMain(block: suspend () -> Unit) {
    withContext(Dispatchers.Main) {
        block()
    }
}

internal fun runAsync(block: suspend () -> Unit): Job {
    return achievementScope.launch(Dispatchers.IO) {
        block()
    }
}

internal fun runOnMain(block: suspend () -> Unit): Job {
    return runOnMainWithDelay(0, block)
}

internal fun runOnMainWithDelay(delayMillis: Long = 0, block: suspend () -> Unit): Job {
    return achievementScope.launch(Dispatchers.Main) {
        // A delay of zero or less returns at once, so runOnMain only hops to main.
        delay(delayMillis)
        block()
    }
}
