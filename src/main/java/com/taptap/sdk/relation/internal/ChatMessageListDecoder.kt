/*
 * Converts a response JSON object into a ChatMessageList using the shared TapJson settings. A null
 * input gives a null result.
 */
package com.taptap.sdk.relation.internal

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.relation.internal.model.ChatMessageList
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

internal object ChatMessageListDecoder : (JsonObject?) -> ChatMessageList? {
    override fun invoke(source: JsonObject?): ChatMessageList? {
        return try {
            source?.let {
                TapJson.json.decodeFromJsonElement<ChatMessageList?>(it)
            }
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
    }
}
