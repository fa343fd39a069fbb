/*
 * Maps the token endpoint's JSON object onto a MessengerToken using the shared TapJson
 * configuration. A null input yields null.
 */
package com.taptap.sdk.relation.internal

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.relation.internal.model.MessengerToken
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

internal object MessengerTokenDecoder : (JsonObject?) -> MessengerToken? {
    override fun invoke(source: JsonObject?): MessengerToken? {
        return try {
            source?.let {
                TapJson.json.decodeFromJsonElement<MessengerToken?>(it)
            }
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
    }
}
