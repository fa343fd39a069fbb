/*
 * Serializable parameters naming a target by object type and id, plus an Extra payload.
 */
package com.taptap.sdk.relation.lite.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults let any key be absent when decoding.
 */
@Serializable
internal data class MessageParams(
    @SerialName("obj_type")
    val objType: String = "",

    @SerialName("obj_id")
    val objId: String = "",

    val extra: Extra = Extra()
)
