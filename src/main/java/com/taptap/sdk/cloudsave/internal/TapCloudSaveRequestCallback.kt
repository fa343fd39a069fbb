/*
 * The answer to one cloud-save request: the call that matches the request, or onRequestError.
 */
package com.taptap.sdk.cloudsave.internal

import com.taptap.sdk.cloudsave.ArchiveData

interface TapCloudSaveRequestCallback {
    fun onArchiveListResult(archives: List<ArchiveData>)

    fun onArchiveCoverResult(cover: ByteArray)

    fun onArchiveDataResult(data: ByteArray)

    fun onArchiveCreated(archive: ArchiveData)

    fun onArchiveUpdated(archive: ArchiveData)

    fun onArchiveDeleted(archive: ArchiveData)

    fun onRequestError(errorCode: Int, message: String)
}
