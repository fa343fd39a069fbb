/*
 * Decodes the general user-settings response into Unit using TapJson, and acts as the parser
 * lambda in setNotificationSetting.
 */
package com.taptap.sdk.relation.internal

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer

import kotlin.reflect.typeOf

internal object SetNotificationSettingResultParser : Function1<JsonObject?, Unit?> {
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
        // Null covers both a null response object and a decoding exception; the exception is
        // logged under the TapJson tag rather than rethrown.
        return result
    }
}
