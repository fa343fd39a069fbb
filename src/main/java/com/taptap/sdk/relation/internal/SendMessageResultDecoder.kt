/*
 * Decodes a send-message response object into SendMessageResult through the shared TapJson
 * configuration. It returns null for a null object or when decoding throws, logging the exception
 * under the "TapJson" tag.
 */
package com.taptap.sdk.relation.internal

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.relation.internal.model.SendMessageResult
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer

internal object SendMessageResultDecoder : (JsonObject?) -> SendMessageResult? {
    override fun invoke(`object`: JsonObject?): SendMessageResult? {
        if (`object` == null) return null
        return try {
            val json = TapJson.json
            // The serializer comes from the instance's serializersModule, so contextual
            // registrations there take part.
            json.decodeFromJsonElement(json.serializersModule.serializer<SendMessageResult?>(), `object`)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
    }

}
