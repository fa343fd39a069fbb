/*
 * A shared coroutine scope on IO threads; SupervisorJob keeps one failing child from cancelling
 * the others.
 */
@file:JvmName("TapRelationInternalKt")

package com.taptap.sdk.relation.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

val messengerLoopScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
