/*
 * Serializable holder for one string read from the team_id key.
 */
package com.taptap.sdk.relation.lite.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class Extra(
    @SerialName("team_id")
    val teamId: String = "",
)
