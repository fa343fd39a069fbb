/*
 * Lazily creates one shared IO-dispatcher coroutine scope whose SupervisorJob keeps a failing
 * child from cancelling the rest.
 */
package com.taptap.sdk.components.androidx.webview

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

private val jsCoroutineScopeDelegate = lazy {
  CoroutineScope(Dispatchers.IO + SupervisorJob())
}

val jsCoroutineScope: CoroutineScope by jsCoroutineScopeDelegate
