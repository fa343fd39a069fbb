/*
 * Holds a team id stored under the serialized name team_id, empty when missing.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Extra(
    @SerialName("team_id")
    val teamId: String = "",
)
