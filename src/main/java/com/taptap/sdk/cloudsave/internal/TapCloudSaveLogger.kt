/*
 * Routes cloud save log messages to TapLogger, all under the single tag TapCloudSaveLog.
 */
package com.taptap.sdk.cloudsave.internal

import com.taptap.sdk.kit.internal.TapLogger

const val LOGGER_TAG = "TapCloudSaveLog"

internal fun logDebug(msg: String) {
    TapLogger.logd(LOGGER_TAG, msg)
}

internal fun logInfo(msg: String) {
    TapLogger.logi(LOGGER_TAG, msg)
}

internal fun logError(info: String?, it: Throwable) {
    TapLogger.loge(LOGGER_TAG, info, it)
}
