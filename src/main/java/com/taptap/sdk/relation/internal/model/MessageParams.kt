/*
 * Serializable parameters that point a message at an object by type and id, plus extra data.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MessageParams(
    @SerialName("obj_type") val objType: String = "",
    @SerialName("obj_id")   val objId: String   = "",
    val extra: Extra       = Extra()
)
