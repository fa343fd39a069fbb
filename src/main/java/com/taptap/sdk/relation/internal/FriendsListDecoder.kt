/*
 * Decodes a friends-list response object into FriendsList using the shared TapJson configuration.
 * It returns null when the object is null or decoding throws, and logs the exception under the
 * "TapJson" tag.
 */
package com.taptap.sdk.relation.internal

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.relation.internal.model.FriendsList
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer

internal object FriendsListDecoder : (JsonObject?) -> FriendsList? {
    override fun invoke(`object`: JsonObject?): FriendsList? {
        if (`object` == null) return null
        return try {
            val json = TapJson.json
            // The serializer is looked up through the instance's serializersModule, so contextual
            // serializers registered there are also considered.
            json.decodeFromJsonElement(json.serializersModule.serializer<FriendsList?>(), `object`)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
    }
}
