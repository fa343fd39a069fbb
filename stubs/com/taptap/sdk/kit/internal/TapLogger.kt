/*
 * Stand-in for the TapTap SDK kit's logger (the SDK core is not served here): writes to
 * android.util.Log under the caller's tag.
 */
package com.taptap.sdk.kit.internal

import android.util.Log

object TapLogger {
    @JvmStatic
    fun logd(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    @JvmStatic
    fun logi(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    @JvmStatic
    @JvmOverloads
    fun loge(tag: String, msg: String? = null, throwable: Throwable? = null) {
        Log.e(tag, msg ?: throwable?.message ?: "", throwable)
    }
}

fun logi(tag: String, msg: String) = TapLogger.logi(tag, msg)

fun loge(tag: String, msg: String? = null, throwable: Throwable? = null) = TapLogger.loge(tag, msg, throwable)
