/*
 * Serializable quick-message model in which every field has a default, so decoding tolerates
 * absent keys; extraLog uses the JSON key extra_log.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class QuickMessage(
    val text: String = "",
    val contents: String = "",
    @SerialName("extra_log")
    val extraLog: QuickMessageExtraLog = QuickMessageExtraLog(),
    val sharing: MessageSharingReq = MessageSharingReq(),
)
