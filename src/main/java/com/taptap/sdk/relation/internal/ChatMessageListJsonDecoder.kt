/*
 * Decodes a JSON object into a ChatMessageList with kotlinx.serialization, in the (JsonObject?) ->
 * Any? form that an HTTP response parser can call.
 */
package com.taptap.sdk.relation.internal

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.relation.internal.model.ChatMessageList
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer
import kotlin.reflect.typeOf

internal object ChatMessageListJsonDecoder : (JsonObject?) -> Any? {
    override fun invoke(jsonObject: JsonObject?): Any? {
        // Null input and any decoding exception both yield null. Exceptions are logged before
        // being dropped and are never rethrown.
        if (jsonObject == null) return null
        return try {
            val json = TapJson.json
            json.decodeFromJsonElement(json.serializersModule.serializer(typeOf<ChatMessageList?>()), jsonObject)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
    }
}
