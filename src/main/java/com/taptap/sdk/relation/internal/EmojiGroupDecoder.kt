/*
 * Turns a response JSON object into an EmojiGroup with kotlinx.serialization, as a function value
 * that the HTTP response parser calls on the response body.
 */
package com.taptap.sdk.relation.internal

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.relation.internal.model.EmojiGroup
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer
import kotlin.reflect.typeOf

internal object EmojiGroupDecoder : (JsonObject?) -> Any? {
    override fun invoke(jsonObject: JsonObject?): Any? {
        // Null input and decoding failures both return null. Failures are logged first and are
        // never rethrown.
        if (jsonObject == null) return null
        return try {
            val json = TapJson.json
            json.decodeFromJsonElement(json.serializersModule.serializer(typeOf<EmojiGroup?>()), jsonObject)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
    }
}
