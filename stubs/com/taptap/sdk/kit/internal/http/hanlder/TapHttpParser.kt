/*
 * Stand-in for the TapTap SDK kit's reply parsers (the SDK core is not served here).
 * SdkDefaultParser reads TapTap's reply {"success": bool, "data": {...}}: on success it hands the
 * data object to the decoder; a refusal (success false, or an HTTP error) becomes
 * TapHttpException.ServerError with the data's code, error and msg.
 */
package com.taptap.sdk.kit.internal.http.hanlder

import com.taptap.sdk.kit.internal.http.TapHttpException
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Response

interface TapHttpParser<T> {
    /** The value of the reply, or throws a TapHttpException. */
    fun parse(response: Response): T

    class SdkDefaultParser<T>(private val decoder: (JsonObject?) -> T?) : TapHttpParser<T> {
        override fun parse(response: Response): T {
            val text = response.body?.string().orEmpty()
            val reply = try {
                TapJson.json.parseToJsonElement(text) as? JsonObject
            } catch (e: Exception) {
                null
            }
            val success = reply?.get("success")?.let { runCatching { it.jsonPrimitive.booleanOrNull }.getOrNull() }
            val data = reply?.get("data") as? JsonObject
            if (!response.isSuccessful || success == false) throw serverError(response.code, data)
            if (reply == null) throw TapHttpException("unreadable reply from ${response.request.url.encodedPath}")
            return decoder(data) ?: throw TapHttpException("unexpected reply from ${response.request.url.encodedPath}")
        }
    }
}

internal fun serverError(status: Int, data: JsonObject?): TapHttpException.ServerError {
    val error = data?.let {
        runCatching { TapJson.json.decodeFromJsonElement(TapHttpException.ErrorData.serializer(), it) }.getOrNull()
    } ?: TapHttpException.ErrorData(code = status)
    return TapHttpException.ServerError(status, error)
}
