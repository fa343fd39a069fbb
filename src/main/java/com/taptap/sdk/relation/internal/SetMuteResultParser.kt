/*
 * Decodes a set-notice response object into Unit with TapJson, and serves as the parser lambda in
 * setMute.
 */
package com.taptap.sdk.relation.internal

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer

import kotlin.reflect.typeOf

internal object SetMuteResultParser : Function1<JsonObject?, Unit?> {
    override operator fun invoke(jsonObject: JsonObject?): Unit? {
        var result: Unit? = null
        if (jsonObject != null) {
            try {
                val json = TapJson.json
                result = json.decodeFromJsonElement(
                    json.serializersModule.serializer(typeOf<Unit?>()),
                    jsonObject
                ) as Unit?
            } catch (e: Exception) {
                TapLogger.loge("TapJson", throwable = e)
            }
        }
        // Returns null when the input is null or decoding throws; the exception is logged under
        // the TapJson tag, not rethrown.
        return result
    }
}
