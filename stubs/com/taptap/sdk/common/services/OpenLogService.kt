/*
 * Stand-in for the TapTap SDK's business-log service (the SDK core and TapTap's log collector are
 * not had here): each module's reporter writes its events to the Android log.
 */
package com.taptap.sdk.common.services

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog

interface OpenLogService {
    fun obtainOpenlog(module: String, version: String): ITapOpenlog?
}

internal object LogOpenLogService : OpenLogService {
    override fun obtainOpenlog(module: String, version: String): ITapOpenlog = object : ITapOpenlog {
        override fun reportBusinessLog(action: String, params: Map<String, String>) {
            TapLogger.logi("TapOpenlog", "$module/$version $action $params")
        }
    }
}
