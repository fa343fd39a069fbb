/*
 * The author of a review card.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.Serializable

@Serializable
data class Author(
    val name: String = "",
    val avatar: String = "",
)
