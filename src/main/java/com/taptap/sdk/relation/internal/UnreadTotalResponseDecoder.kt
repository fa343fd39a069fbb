/*
 * Decodes a JSON object into an UnreadTotalResponse through the shared TapJson instance, and
 * passes a null input straight through as null.
 */
package com.taptap.sdk.relation.internal

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.relation.internal.model.UnreadTotalResponse
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

internal object UnreadTotalResponseDecoder : (JsonObject?) -> UnreadTotalResponse? {
    override fun invoke(source: JsonObject?): UnreadTotalResponse? {
        return try {
            source?.let {
                TapJson.json.decodeFromJsonElement<UnreadTotalResponse?>(it)
            }
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
    }
}
