/*
 * Builds a QuickMessageList from the JSON object of the quick-message response with TapJson. A
 * null input yields null, not an error.
 */
package com.taptap.sdk.relation.internal

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.relation.internal.model.QuickMessageList
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

internal object QuickMessageListDecoder : (JsonObject?) -> QuickMessageList? {
    override fun invoke(source: JsonObject?): QuickMessageList? {
        return try {
            source?.let {
                TapJson.json.decodeFromJsonElement<QuickMessageList?>(it)
            }
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
    }
}
