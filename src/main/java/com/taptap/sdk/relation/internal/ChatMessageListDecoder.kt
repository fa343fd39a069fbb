/*
 * Converts a JSON object into a ChatMessageList using the shared Json instance and a serializer
 * looked up for the nullable type.
 */
package com.taptap.sdk.relation.internal

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.relation.internal.model.ChatMessageList
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer
import kotlin.reflect.typeOf

internal object ChatMessageListDecoder : (JsonObject?) -> Any? {
    override fun invoke(jsonObject: JsonObject?): Any? {
        // A null object returns null at once. A decoding exception is logged and then also turned
        // into null, so callers cannot tell the two cases apart.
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
