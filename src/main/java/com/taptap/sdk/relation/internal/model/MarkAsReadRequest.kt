/*
 * Serializable request body holding only a type string, which has no default and so must be
 * present.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.Serializable

@Serializable
data class MarkAsReadRequest(val type: String)
