/*
 * Decodes a JSON object into a FriendsFollowItem with the shared TapJson configuration, and serves
 * as the data parser for the unfollow request.
 */
package com.taptap.sdk.relation.internal

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.relation.internal.model.FriendsFollowItem
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer

internal object FriendsFollowItemDecoder: (JsonObject?) -> FriendsFollowItem? {

    override fun invoke(element: JsonObject?): FriendsFollowItem? {
        if (element == null) return null
        return try {
            val json = TapJson.json
            json.decodeFromJsonElement(json.serializersModule.serializer<FriendsFollowItem?>(), element)
        } catch (e: Exception) {
            // Decoding errors are logged and turned into null rather than thrown.
            TapLogger.loge("TapJson", throwable = e)
            null
        }
    }
}
