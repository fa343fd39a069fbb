/*
 * Sends the update module's info, debug and error logs to TapLogger under one shared tag.
 */
package com.taptap.sdk.update.internal

import com.taptap.sdk.kit.internal.TapLogger

internal const val LOGGER_TAG = "TapUpdateLog"

internal fun logInfo(msg: String) = TapLogger.logi(LOGGER_TAG, msg)
internal fun logDebug(msg: String) = TapLogger.logd(LOGGER_TAG, msg)
/**
 * The message may be null, but a throwable is required.
 */
internal fun logError(s: String?, t: Throwable) = TapLogger.loge(LOGGER_TAG, s, t)
