/*
 * One archive as the cloud-save service holds it: its uuid, the id of its data file, the time of
 * its last change (epoch seconds) and its extra text.
 */
package com.taptap.sdk.cloudsave

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ArchiveData(
    @SerialName("uuid") val uuid: String,
    @SerialName("file_id") val fileId: String,
    @SerialName("modified_time") val modifiedTime: Long = 0,
    @SerialName("extra") val extra: String? = null,
)
