/*
 * Decodes an upload-token reply: the resulting image URL plus the request url, method and headers
 * for uploading.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UploadFileTokenResponse (
    @SerialName("success_image_url")
    val imageUrl: String = "",
    @SerialName("upload_params")
    val uploadParams: UploadParams = UploadParams(),
    ) {

    /**
     * Absent fields decode to empty values, never null.
     */
    @Serializable
    data class UploadParams(
        val url: String = "",
        val method: String = "",
        val headers: Map<String, String> = HashMap()
    )
}
