/*
 * Reports share lifecycle events (init, start, success, fail) as business logs. Each track method
 * builds a map that starts with func_name and, except for init, session_id. It merges the caller's
 * params into that map and serializes it to JSON. The JSON is sent under the single key args
 * through an openlog that is obtained lazily from OpenLogService.
 */
package com.taptap.sdk.share.internal

import com.taptap.sdk.common.services.OpenLogService
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.servicemanager.ServiceManager
import kotlinx.serialization.serializer
import kotlin.reflect.typeOf

object ShareTracker {

    private val openLogService: OpenLogService by lazy {
        ServiceManager.getService(OpenLogService::class.java) as OpenLogService
    }

    /**
     * Resolved on first use; if obtainOpenlog returns null, events are only written to the local
     * log.
     */
    private val loggerHelper: ITapOpenlog? by lazy {
        openLogService.obtainOpenlog("TapShare", "4.9.2")
    }

    private fun reportBizLog(actionName: String, extraPropList: Map<String, String> = emptyMap()) {
        TapLogger.logi(
            "TapShareLog",
            "reportBizLog: action=$actionName, params=$extraPropList"
        )
        this.loggerHelper?.reportBusinessLog(actionName, extraPropList)
    }

    // Serializes the parameters as a JSON object, or returns null if that fails
    private fun Map<String, String>.toJson(): String? {
        return try {
            val json = TapJson.json
            // The serializer is looked up from the reified map type, so trackInit encodes as
            // {"func_name":"init"}.
            val serializer = json.serializersModule.serializer(typeOf<Map<String, String>>())
            json.encodeToString(serializer, this)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
    }

    @JvmStatic
    fun trackFail(
        funcName: String,
        sessionId: String,
        params: Map<String, String> = emptyMap(),
        code: Int? = null,
        message: String? = null
    ) {
        val paramsTmp = mutableMapOf("func_name" to funcName, "session_id" to sessionId)
        paramsTmp.putAll(params)
        // Error fields are added after params, so they replace any error_code or error_msg the
        // caller passed; a null code or message is left out.
        code?.let {
            paramsTmp["error_code"] = it.toString()
        }
        message?.let {
            paramsTmp["error_msg"] = it
        }
        val json = paramsTmp.toJson()
        // If serialization failed, the fixed text "json convert error" is sent instead, so the
        // event is still reported.
        reportBizLog("fail", mapOf("args" to (json ?: "json convert error")))
    }

    @JvmStatic
    fun trackInit() {
        val paramsTmp = mutableMapOf("func_name" to "init")
        val json = paramsTmp.toJson()
        reportBizLog("init", mapOf("args" to (json ?: "json convert error")))
    }

    @JvmStatic
    fun trackStart(
        funcName: String,
        sessionId: String,
        params: Map<String, String> = emptyMap()
    ) {
        val paramsTmp = mutableMapOf("func_name" to funcName, "session_id" to sessionId)
        // Params are merged after the defaults, so a func_name or session_id key in params
        // replaces them.
        paramsTmp.putAll(params)
        val json = paramsTmp.toJson()
        reportBizLog("start", mapOf("args" to (json ?: "json convert error")))
    }

    @JvmStatic
    fun trackSuccess(
        funcName: String,
        sessionId: String,
        params: Map<String, String> = emptyMap()
    ) {
        val paramsTmp = mutableMapOf("func_name" to funcName, "session_id" to sessionId)
        paramsTmp.putAll(params)
        val json = paramsTmp.toJson()
        reportBizLog("success", mapOf("args" to (json ?: "json convert error")))
    }

}
