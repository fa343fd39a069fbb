/*
 * Defines the IO scope with a SupervisorJob in which RelationLiteDataStore handles fetch results.
 */
@file:JvmName("RelationLiteDataStoreKt")

package com.taptap.sdk.relation.lite.internal.datastore

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

val dataStoreScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
