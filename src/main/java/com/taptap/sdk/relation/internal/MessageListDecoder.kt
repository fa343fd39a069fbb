/*
 * Decodes a message-list response object into ChatMessageList using the shared TapJson
 * configuration. It yields null for a null object or for any decoding exception, which is logged
 * under the "TapJson" tag.
 */
package com.taptap.sdk.relation.internal

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.relation.internal.model.ChatMessageList
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer

internal object MessageListDecoder : (JsonObject?) -> ChatMessageList? {
    override fun invoke(`object`: JsonObject?): ChatMessageList? {
        if (`object` == null) return null
        return try {
            val json = TapJson.json
            // Lookup goes through the serializersModule, so contextual serializers registered on
            // TapJson.json apply.
            json.decodeFromJsonElement(json.serializersModule.serializer<ChatMessageList?>(), `object`)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
    }
}
