/*
 * Decodes a JSON object into a FriendsList with kotlinx.serialization. fetchFriendsPage uses it to
 * parse pages reached through a next-page link.
 */
package com.taptap.sdk.relation.internal

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.relation.internal.model.FriendsList
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer
import kotlin.reflect.typeOf

internal object FriendsListJsonDecoder : (JsonObject?) -> Any? {
    override fun invoke(jsonObject: JsonObject?): Any? {
        // Null input and decoding failures both return null. Failures are logged and never
        // rethrown, so the parser receives null instead of an error.
        if (jsonObject == null) return null
        return try {
            val json = TapJson.json
            json.decodeFromJsonElement(json.serializersModule.serializer(typeOf<FriendsList?>()), jsonObject)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
    }
}
