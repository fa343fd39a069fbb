/*
 * Decodes a sharing-message send response into SendSharingMessageResult using the shared TapJson
 * configuration. It gives null for a null object, and also for any exception raised while
 * decoding, which is logged under the "TapJson" tag.
 */
package com.taptap.sdk.relation.internal

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.relation.internal.model.SendSharingMessageResult
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer

internal object SendSharingMessageResultDecoder : (JsonObject?) -> SendSharingMessageResult? {
    override fun invoke(`object`: JsonObject?): SendSharingMessageResult? {
        if (`object` == null) return null
        return try {
            val json = TapJson.json
            // The serializer is resolved via the serializersModule, so contextual serializers
            // registered on TapJson.json are honoured.
            json.decodeFromJsonElement(json.serializersModule.serializer<SendSharingMessageResult?>(), `object`)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
    }

}
