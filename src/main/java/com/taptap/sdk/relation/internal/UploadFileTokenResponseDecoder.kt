/*
 * Decodes the upload-parameters response into an UploadFileTokenResponse with the shared TapJson
 * configuration, and serves as the data parser for the upload-token request in uploadFileRequest.
 */
package com.taptap.sdk.relation.internal

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.relation.internal.model.UploadFileTokenResponse
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer

internal object UploadFileTokenResponseDecoder : (JsonObject?) -> UploadFileTokenResponse? {

    override fun invoke(element: JsonObject?): UploadFileTokenResponse? {
        if (element == null) return null
        return try {
            val json = TapJson.json
            json.decodeFromJsonElement(json.serializersModule.serializer<UploadFileTokenResponse?>(), element)
        } catch (e: Exception) {
            // Failures are logged under the TapJson tag and become null, so they never propagate
            // from here.
            TapLogger.loge("TapJson", throwable = e)
            null
        }
    }

}
