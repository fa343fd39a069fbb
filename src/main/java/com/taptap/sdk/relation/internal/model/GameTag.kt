/*
 * A tag of a game card.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.Serializable

@Serializable
data class GameTag(
    val value: String = "",
)
