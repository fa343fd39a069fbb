/*
 * Stand-in for the TapTap SDK kit's device id (the SDK core is not served here): a random id made
 * on first use and kept in the SDK's preferences.
 */
package com.taptap.sdk.kit.internal.identifier

import android.content.Context
import java.util.UUID

object TapIdentifierUtil {
    @JvmStatic
    @Synchronized
    fun getDeviceId(context: Context): String? {
        val prefs = context.getSharedPreferences("tap_sdk_kv", Context.MODE_PRIVATE)
        return prefs.getString("device_id", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("device_id", it).apply()
        }
    }
}
