/*
 * Routes debug, info and error messages to TapLogger, always under the same module tag so every
 * entry can be filtered together.
 */
package com.taptap.sdk.relation.lite.internal.logger

import com.taptap.sdk.kit.internal.TapLogger

private const val LOGGER_TAG = "TapRelationLiteLog"

fun logDebug(msg: String) {
    TapLogger.logd(LOGGER_TAG, msg)
}

fun logError(msg: String?, t: Throwable) {
    TapLogger.loge(LOGGER_TAG, msg, t)
}

fun logInfo(msg: String) {
    TapLogger.logi(LOGGER_TAG, msg)
}
