/*
 * Wraps a JSON list of quick messages; a missing list key decodes as an empty list.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.Serializable

@Serializable
data class QuickMessageList(
    val list: List<QuickMessage> = emptyList(),
)
