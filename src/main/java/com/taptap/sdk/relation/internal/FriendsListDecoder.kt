/*
 * Decodes a JSON object into a FriendsList with kotlinx.serialization. fetchFriendsPage uses it to
 * parse the first page, which it requests when the next-page link is empty.
 */
package com.taptap.sdk.relation.internal

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.relation.internal.model.FriendsList
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer
import kotlin.reflect.typeOf

internal object FriendsListDecoder : (JsonObject?) -> Any? {
    override fun invoke(jsonObject: JsonObject?): Any? {
        // A null object skips decoding. A thrown exception is logged and also becomes null, so the
        // caller never sees it.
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
