/*
 * Stand-in for the TapTap SDK kit's JSON settings (the SDK core is not served here): one
 * kotlinx.serialization Json that tolerates unknown keys and fills defaults.
 */
package com.taptap.sdk.kit.internal.json

import com.taptap.sdk.kit.internal.TapLogger
import kotlinx.serialization.json.Json

object TapJson {
    @JvmStatic
    val json: Json = Json {
        ignoreUnknownKeys = true
        coerceInputValues = true
        explicitNulls = false
        isLenient = true
        encodeDefaults = true
    }

    /** The map as a JSON object, or null when it can't be written. */
    @JvmStatic
    fun encodeToString(map: Map<String, String>): String? = try {
        json.encodeToString(map)
    } catch (e: Exception) {
        TapLogger.loge("TapJson", throwable = e)
        null
    }
}
