/*
 * Decodes a set-alias response object into Unit with the shared TapJson instance, and is used as
 * the parser lambda in setAlias.
 */
package com.taptap.sdk.relation.internal

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer

import kotlin.reflect.typeOf

internal object SetAliasResultParser : Function1<JsonObject?, Unit?> {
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
        // Null means either no JSON object was given or decoding threw; the exception is logged
        // under the TapJson tag and swallowed.
        return result
    }
}
