/*
 * Serializable image metadata in which every field has a default, so missing keys still decode;
 * only uploadUrl can be reassigned after construction.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.Serializable

@Serializable
data class ImageSendParams(
    val width: Int = 0,
    val height: Int = 0,
    val mimeType: String = "",
    val ext: String = "",
    val localPath: String = "",
    val md5: String = "",
    var uploadUrl: String = "",
)
