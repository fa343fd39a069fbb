/*
 * Serializable timeline entry; each field falls back to -1 or empty text when its key is absent.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.Serializable

@Serializable
data class Timeline(
    val timestamp: Long = -1L,
    val messagePosition: Int = -1,
    val messageId: String = "",
    val text: String = "",
)
