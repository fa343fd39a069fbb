/*
 * Public entry point of cloud save: archives of the signed-in player, kept by TapTap's service.
 * Each request answers its callback on the main thread.
 */
package com.taptap.sdk.cloudsave

import com.taptap.sdk.cloudsave.internal.TapCloudSaveCallback
import com.taptap.sdk.cloudsave.internal.TapCloudSaveInternal
import com.taptap.sdk.cloudsave.internal.TapCloudSaveRequestCallback

object TapTapCloudSave {
    @JvmStatic
    fun registerCloudSaveCallback(callback: TapCloudSaveCallback) = TapCloudSaveInternal.registerCallback(callback)

    /** Uploads the file at archiveFilePath (and the cover image at archiveCoverPath, when not empty) as a new archive. */
    @JvmStatic
    fun createArchive(metadata: ArchiveMetadata, archiveFilePath: String, archiveCoverPath: String, callback: TapCloudSaveRequestCallback) {
        TapCloudSaveInternal.createArchive(metadata, archiveFilePath, archiveCoverPath, callback)
    }

    @JvmStatic
    fun updateArchive(
        archiveUuid: String,
        metadata: ArchiveMetadata,
        archiveFilePath: String,
        archiveCoverPath: String,
        callback: TapCloudSaveRequestCallback,
    ) {
        TapCloudSaveInternal.updateArchive(archiveUuid, metadata, archiveFilePath, archiveCoverPath, callback)
    }

    @JvmStatic
    fun getArchiveList(callback: TapCloudSaveRequestCallback) {
        TapCloudSaveInternal.getArchiveList(callback)
    }

    @JvmStatic
    fun getArchiveData(archiveUuid: String, archiveFileId: String, callback: TapCloudSaveRequestCallback) {
        TapCloudSaveInternal.getArchiveData(archiveUuid, archiveFileId, callback)
    }

    @JvmStatic
    fun deleteArchive(archiveUuid: String, callback: TapCloudSaveRequestCallback) {
        TapCloudSaveInternal.deleteArchive(archiveUuid, callback)
    }
}
