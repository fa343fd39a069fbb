/*
 * Stand-in for the TapTap SDK kit's key-value store (the SDK core is not served here): the SDK's
 * own SharedPreferences.
 */
package com.taptap.sdk.kit.internal.utils

import android.content.Context
import android.content.SharedPreferences
import com.taptap.sdk.kit.internal.TapTapKit

object KVUtil {
    private val prefs: SharedPreferences
        get() = TapTapKit.context.getSharedPreferences("tap_sdk_kv", Context.MODE_PRIVATE)

    @JvmStatic
    fun getInt(key: String, defaultValue: Int): Int = prefs.getInt(key, defaultValue)

    @JvmStatic
    fun putInt(key: String, value: Int) {
        prefs.edit().putInt(key, value).apply()
    }
}
