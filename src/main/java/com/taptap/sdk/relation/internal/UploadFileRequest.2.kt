/*
 * Carries the details of a local file for upload: path, name, MD5, extension and MIME type.
 */
package com.taptap.sdk.relation.internal

internal data class UploadFileRequest(
    val type: String,
    val fileLocalPath: String,
    val fileName: String,
    val fileMD5: String,
    val fileExtension: String,
    val mimeType: String
)
