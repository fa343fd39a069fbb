/*
 * Sends info, debug and error messages through TapLogger, every call using the same private tag
 * constant.
 */
package com.taptap.sdk.relation.internal.logger

import com.taptap.sdk.kit.internal.TapLogger

private const val LOGGER_TAG = "TapRelationLog"

fun logInfo(msg: String) {
    TapLogger.logi(LOGGER_TAG, msg)
}

fun logDebug(msg: String) {
    TapLogger.logd(LOGGER_TAG, msg)
}

fun logError(
    s: String?,
    t: Throwable
) {
    TapLogger.loge(LOGGER_TAG, s, t)
}
