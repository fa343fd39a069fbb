/*
 * Serializable request body for syncing a relationship; only action has no default, and the other
 * fields fall back to zero or an empty string.
 */
package com.taptap.sdk.relation.lite.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class SyncRelationshipRequest(
    val action: Int,
    @SerialName("created_time_ms")
    val createdTimeMs: Long = 0,
    val nickname: String = "",
    @SerialName("participant_nickname")
    val participantNickname: String = "",
    @SerialName("participant_open_id")
    val participantOpenId: String = "",
    @SerialName("participant_union_id")
    val participantUnionId: String = "",
)
