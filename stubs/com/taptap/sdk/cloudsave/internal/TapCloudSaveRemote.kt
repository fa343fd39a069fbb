/*
 * Stand-in for the cloud-save native library (libcloudsave_sdk.so) and its JNI front, which can't
 * be had here. initialize takes the JSON config that TapCloudSaveInitTask builds; each request then
 * goes, signed for the signed-in player, to the TapTap service stand-in (TapTapKit's base URL,
 * CloudSaveRoutes), which keeps the archives. A result is code 0 with the reply's data (JSON
 * text, or the archive's bytes), or an error code: 300001 when no player is signed in, 300002
 * before initialize.
 */
package com.taptap.sdk.cloudsave.internal

import android.util.Base64
import com.taptap.sdk.kit.internal.http.TapHttp
import com.taptap.sdk.kit.internal.http.TapHttpException
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.http.param.TapHttpJsonParam
import com.taptap.sdk.kit.internal.http.param.TapHttpParam
import kotlinx.serialization.json.JsonObject
import org.json.JSONObject
import java.io.File

class CloudSaveResult(val code: Int, val message: String = "", val json: String = "", val bytes: ByteArray = ByteArray(0))

object TapCloudSaveRemote {
    const val ERROR_NOT_LOGIN = 300001
    const val ERROR_INIT = 300002

    @Volatile
    private var config: JSONObject? = null

    private val http by lazy { TapHttp.newBuilder("TapCloudSave", "4.9.1").enableAuthorization().build() }

    /** 0 when the config is read, -1 otherwise. */
    fun initialize(configJson: String): Int =
        try {
            config = JSONObject(configJson).also { it.getString("client_id") }
            0
        } catch (e: Exception) {
            -1
        }

    suspend fun createArchive(metadataJson: String, dataFilePath: String, coverFilePath: String): CloudSaveResult =
        upload(http.postJson("cloud-save/v1/create"), JSONObject(metadataJson), dataFilePath, coverFilePath)

    suspend fun updateArchive(uuid: String, metadataJson: String, dataFilePath: String, coverFilePath: String): CloudSaveResult =
        upload(http.postJson("cloud-save/v1/update"), JSONObject(metadataJson).put("uuid", uuid), dataFilePath, coverFilePath)

    suspend fun getArchiveList(): CloudSaveResult = send(http.get("cloud-save/v1/list"))

    suspend fun getArchiveData(uuid: String, fileId: String): CloudSaveResult {
        val result = send(http.get("cloud-save/v1/data").addQuery("uuid", uuid).addQuery("file_id", fileId))
        if (result.code != 0) return result
        val data = JSONObject(result.json).optString("data")
        return CloudSaveResult(0, bytes = Base64.decode(data, Base64.NO_WRAP))
    }

    suspend fun deleteArchive(uuid: String): CloudSaveResult =
        send(http.postJson("cloud-save/v1/delete").addBody(JSONObject().put("uuid", uuid)))

    private suspend fun upload(param: TapHttpJsonParam, body: JSONObject, dataFilePath: String, coverFilePath: String): CloudSaveResult {
        val data = try {
            File(dataFilePath).readBytes()
        } catch (e: Exception) {
            return CloudSaveResult(-1, "cannot read $dataFilePath: ${e.message}")
        }
        body.put("data", Base64.encodeToString(data, Base64.NO_WRAP))
        if (coverFilePath.isNotEmpty()) {
            body.put("cover", Base64.encodeToString(File(coverFilePath).readBytes(), Base64.NO_WRAP))
        }
        return send(param.addBody(body))
    }

    private suspend fun send(param: TapHttpParam): CloudSaveResult {
        if (config == null) return CloudSaveResult(ERROR_INIT, "cloud save is not initialized")
        val reply = TapHttpCall(
            param,
            TapHttpParser.SdkDefaultParser { data: JsonObject? -> data ?: JsonObject(emptyMap()) },
            TapHttpRetry.SdkDefault(param.backoffHandler),
        ).enqueueResult()
        return reply.fold(
            { CloudSaveResult(0, json = it.toString()) },
            {
                when {
                    it is TapHttpException.ServerError && it.status == 401 -> CloudSaveResult(ERROR_NOT_LOGIN, it.message ?: "not signed in")
                    it is TapHttpException.ServerError -> CloudSaveResult(it.error.code, it.message ?: "")
                    else -> CloudSaveResult(-1, it.message ?: it.toString())
                }
            },
        )
    }
}
