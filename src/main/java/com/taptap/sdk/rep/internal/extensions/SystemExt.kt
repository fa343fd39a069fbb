/*
 * Coroutine launcher and error text for the REP module: work runs on one lazily created scope, and
 * a server error's own message wins over the fallback text.
 */
package com.taptap.sdk.rep.internal.extensions

import com.taptap.sdk.kit.internal.http.TapHttpException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

private val repScope by lazy { CoroutineScope(SupervisorJob() + Dispatchers.IO) }

internal fun runAsync(block: suspend () -> Unit): Job = repScope.launch { block() }

internal fun Throwable.getErrorMessage(backupErrorMessage: String = ""): String =
    (this as? TapHttpException.ServerError)?.error?.msg ?: backupErrorMessage
