/*
 * Runs the cloud-save requests: each goes to TapCloudSaveRemote off the main thread, is tracked
 * under its own session id, and answers its TapCloudSaveRequestCallback on the main thread. The
 * registered TapCloudSaveCallbacks hear of the module's state (300001 when a request finds no
 * signed-in player, 300002 when the start failed).
 */
package com.taptap.sdk.cloudsave.internal

import com.taptap.sdk.cloudsave.ArchiveData
import com.taptap.sdk.cloudsave.ArchiveMetadata
import com.taptap.sdk.cloudsave.internal.extensions.runAsync
import com.taptap.sdk.cloudsave.internal.extensions.runOnMain
import com.taptap.sdk.cloudsave.internal.track.CloudSaveTracker
import com.taptap.sdk.kit.internal.extensions.generateSessionId
import com.taptap.sdk.kit.internal.json.TapJson
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

internal object TapCloudSaveInternal {
    /**
     * Besides the per-request error, this code is also broadcast to the registered module
     * callbacks.
     */
    private const val ERROR_NOT_LOGIN = 300001

    /**
     * addIfAbsent keeps one entry per callback. Iteration works on a snapshot, so registering
     * during a broadcast does not disturb it.
     */
    private val callbacks = CopyOnWriteArrayList<TapCloudSaveCallback>()

    fun registerCallback(callback: TapCloudSaveCallback) {
        callbacks.addIfAbsent(callback)
    }

    fun notifyResult(code: Int) {
        // Module-state callbacks always run on the main thread.
        runOnMain { callbacks.forEach { it.onResult(code) } }
    }

    fun onInit() {
        logInfo("cloud save init finished")
    }

    /**
     * The metadata goes out as a JSON string, for example {"name":"Slot
     * 1","summary":"","extra":"v2","playtime":3600}. The response JSON is decoded into the created
     * ArchiveData.
     */
    fun createArchive(metadata: ArchiveMetadata, dataFilePath: String, coverPath: String, callback: TapCloudSaveRequestCallback) =
        request("createArchive", callback, { TapCloudSaveRemote.createArchive(metadata.toJson(), dataFilePath, coverPath) }) {
            callback.onArchiveCreated(it.archive())
        }

    fun updateArchive(uuid: String, metadata: ArchiveMetadata, dataFilePath: String, coverPath: String, callback: TapCloudSaveRequestCallback) =
        request("updateArchive", callback, { TapCloudSaveRemote.updateArchive(uuid, metadata.toJson(), dataFilePath, coverPath) }) {
            callback.onArchiveUpdated(it.archive())
        }

    fun getArchiveList(callback: TapCloudSaveRequestCallback) =
        request("getArchiveList", callback, { TapCloudSaveRemote.getArchiveList() }) {
            // A response without a "list" array gives "[]", so the callback receives an empty list
            // instead of an error.
            val list = JSONObject(it.json).optJSONArray("list")?.toString() ?: "[]"
            callback.onArchiveListResult(TapJson.json.decodeFromString<List<ArchiveData>>(list))
        }

    fun getArchiveData(uuid: String, fileId: String, callback: TapCloudSaveRequestCallback) =
        request("getArchiveData", callback, { TapCloudSaveRemote.getArchiveData(uuid, fileId) }) {
            // The archive's file content is handed over as raw bytes, without decoding.
            callback.onArchiveDataResult(it.bytes)
        }

    fun deleteArchive(uuid: String, callback: TapCloudSaveRequestCallback) =
        request("deleteArchive", callback, { TapCloudSaveRemote.deleteArchive(uuid) }) {
            callback.onArchiveDeleted(it.archive())
        }

    private fun ArchiveMetadata.toJson(): String =
        JSONObject().put("name", name).put("summary", summary).put("extra", extra).put("playtime", playtime).toString()

    /**
     * Missing modified_time and extra fall back to 0 and null, while uuid and file_id are
     * required.
     */
    private fun CloudSaveResult.archive(): ArchiveData = TapJson.json.decodeFromString<ArchiveData>(json)

    private fun request(
        funcName: String,
        callback: TapCloudSaveRequestCallback,
        call: suspend () -> CloudSaveResult,
        onSuccess: (CloudSaveResult) -> Unit,
    ) = runAsync {
        val sessionId = generateSessionId()
        CloudSaveTracker.trackStart(funcName, sessionId)
        // An Exception thrown by the remote call becomes code -1 with its message, so the request
        // callback still gets an onRequestError.
        val result = try {
            call()
        } catch (e: Exception) {
            CloudSaveResult(-1, e.message ?: e.toString())
        }
        // Only code 0 counts as success, and any other code, including -1 from a thrown exception,
        // takes the error path.
        if (result.code == 0) {
            CloudSaveTracker.trackSuccess(funcName, sessionId)
            // The success handlers, and the JSON decoding inside them, run on the main thread.
            runOnMain { onSuccess(result) }
        } else {
            logError("$funcName failed: ${result.code} ${result.message}", IllegalStateException(result.message))
            CloudSaveTracker.trackFail(funcName, sessionId, result.code, result.message)
            // A not-signed-in failure is reported twice: to every registered module callback and
            // to this request's callback.
            if (result.code == ERROR_NOT_LOGIN) notifyResult(ERROR_NOT_LOGIN)
            runOnMain { callback.onRequestError(result.code, result.message) }
        }
    }
}
