/*
 * Reports analytics events for this module's calls through an openlog reporter that is obtained
 * once from the service registry. Each track method builds a string map with func_name, session_id
 * and caller params, plus error fields on failure. It encodes the map to a JSON string and sends
 * it as the only "args" value under the action init, start, success, cancel or fail. If encoding
 * throws, the exception is logged and the text "json convert error" is sent instead.
 */
package com.taptap.sdk.moment

import com.taptap.sdk.common.services.OpenLogService
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.servicemanager.ServiceManager
import kotlinx.serialization.encodeToString

object MomentTracker {

    /**
     * Looked up lazily, so the registry is queried only when the first report is made.
     */
    private val openLogService: OpenLogService by lazy {
        ServiceManager.getService(OpenLogService::class.java) as OpenLogService
    }

    /**
     * Nullable, so when no reporter is obtained, reportBizLog still writes the local log line but
     * sends nothing.
     */
    private val loggerHelper: ITapOpenlog? by lazy {
        openLogService.obtainOpenlog("TapMoment", "4.9.2")
    }

    private fun reportBizLog(action: String, params: Map<String, String> = emptyMap()) {
        TapLogger.logi("TapMomentLog", "reportBizLog: action=$action, params=$params")

        loggerHelper?.reportBusinessLog(action, params)
    }

    internal fun trackInit() {
        // The map is built inside let so that the block's result, either the encoded string or
        // null, becomes trackArgMap.
        val trackArgMap = mutableMapOf<String, String>().let {
            it["func_name"] = "init"
            try {
                TapJson.json.encodeToString<Map<String, String>>(it)
            } catch (e: Exception) {
                TapLogger.loge("TapJson", null, e)
                null
            }
        }

        // The elvis fallback keeps exactly one args entry even when encoding failed.
        reportBizLog("init", mapOf("args" to (trackArgMap ?: "json convert error")))
    }

    internal fun trackStart(
        funcName: String,
        sessionId: String,
        params: Map<String, String> = emptyMap()
    ) {
        val trackArgMap = mutableMapOf<String, String>().let {
            it["func_name"] = funcName
            it["session_id"] = sessionId
            // Caller params go in after func_name and session_id, so a params key with either name
            // replaces them; for example params of func_name to "x" sends func_name "x".
            it.putAll(params)
            try {
                TapJson.json.encodeToString<Map<String, String>>(it)
            } catch (e: Exception) {
                TapLogger.loge("TapJson", null, e)
                null
            }
        }
        reportBizLog("start", mapOf("args" to (trackArgMap ?: "json convert error")))
    }

    internal fun trackSuccess(
        funcName: String,
        sessionId: String,
        params: Map<String, String> = emptyMap()
    ) {
        val trackArgMap = mutableMapOf<String, String>().let {
            it["func_name"] = funcName
            it["session_id"] = sessionId
            it.putAll(params)
            try {
                TapJson.json.encodeToString<Map<String, String>>(it)
            } catch (e: Exception) {
                TapLogger.loge("TapJson", null, e)
                null
            }
        }
        reportBizLog("success", mapOf("args" to (trackArgMap ?: "json convert error")))
    }

    internal fun trackCancel(
        funcName: String,
        sessionId: String,
        params: Map<String, String> = emptyMap()
    ) {
        val trackArgMap = mutableMapOf<String, String>().let {
            it["func_name"] = funcName
            it["session_id"] = sessionId
            it.putAll(params)
            try {
                TapJson.json.encodeToString<Map<String, String>>(it)
            } catch (e: Exception) {
                TapLogger.loge("TapJson", null, e)
                null
            }
        }
        reportBizLog("cancel", mapOf("args" to (trackArgMap ?: "json convert error")))
    }

    internal fun trackFail(
        funcName: String,
        sessionId: String,
        params: Map<String, String> = emptyMap(),
        errorCode: Int? = null,
        errorMessage: String? = null
    ) {
        val trackArgMap = mutableMapOf<String, String>().let {
            it["func_name"] = funcName
            it["session_id"] = sessionId
            it.putAll(params)

            // Error fields go in after params and override any same-named keys; a null code or
            // message is left out rather than written as text.
            if (errorCode != null) {
                it["error_code"] = errorCode.toString()
            }

            if (errorMessage != null) {
                it["error_msg"] = errorMessage
            }

            try {
                TapJson.json.encodeToString<Map<String, String>>(it)
            } catch (e: Exception) {
                TapLogger.loge("TapJson", null, e)
                null
            }
        }
        reportBizLog("fail", mapOf("args" to (trackArgMap ?: "json convert error")))
    }

}
