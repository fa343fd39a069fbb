/*
 * Reports cloud-save analytics events as business logs. Each track method runs through runAsync,
 * puts func_name and, where given, session_id and error fields into a string map, encodes it with
 * TapJson, and passes the JSON under the key "args" to reportBizLog. reportBizLog writes a local
 * log line and forwards the event to an openlog instance. That instance comes lazily from the
 * OpenLogService, which is itself fetched lazily from ServiceManager, so no service is looked up
 * until the first event is reported.
 */
package com.taptap.sdk.cloudsave.internal.track

import com.taptap.sdk.cloudsave.internal.extensions.runAsync
import com.taptap.sdk.cloudsave.internal.logInfo
import com.taptap.sdk.common.services.OpenLogService
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.servicemanager.ServiceManager
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent

/**
 * Track the data for TapCloudSave
 */
internal object CloudSaveTracker {
    private const val SERVICE_ID = "TapCloudSave"

    init {
        // Naming ServiceManagerComponent makes Kotlin initialize that object when this tracker
        // initializes, which happens before any lazy service lookup below.
        @Suppress("UNUSED_EXPRESSION")
        ServiceManagerComponent
    }

    val openLogService: OpenLogService by lazy {
        // The non-null cast throws if ServiceManager returns null, and that error appears on the
        // first report rather than at startup.
        ServiceManager.getService(OpenLogService::class.java) as OpenLogService
    }
    private val loggerHelper: ITapOpenlog? by lazy {
        openLogService.obtainOpenlog(
            SERVICE_ID,
            "4.9.1"
        )
    }

    /**
     * report business log
     */
    internal fun reportBizLog(action: String, params: Map<String, String> = emptyMap()) {
        logInfo("reportBizLog: action=$action, params=$params")
        // If obtainOpenlog gave null, the event is dropped without notice, though the local log
        // line above is still written.
        loggerHelper?.reportBusinessLog(action, params)
    }

    /**
     * Track initialization event
     */
    fun trackInit() = runAsync {
        // Init events carry only func_name, with no session_id, unlike the other events.
        val argsMap = mutableMapOf<String, String>()
        argsMap["func_name"] = "init"
        val argsJson = TapJson.encodeToString(argsMap)
        // If encoding returns null, the fixed placeholder text is sent, so the event is still
        // reported.
        reportBizLog("init", mapOf("args" to (argsJson ?: "json convert error")))
    }

    /**
     * Track the open api event
     * @param [funcName] The api tag
     * @param [sessionId] The session id of apis
     */
    fun trackStart(funcName: String, sessionId: String) = runAsync {
        val argsMap = mutableMapOf<String, String>()
        argsMap["func_name"] = funcName
        argsMap["session_id"] = sessionId
        val argsJson = TapJson.encodeToString(argsMap)
        reportBizLog("start", mapOf("args" to (argsJson ?: "json convert error")))
    }

    /**
     * Track the success event
     * @param [funcName] The api tag
     * @param [sessionId] The session id of apis
     */
    fun trackSuccess(funcName: String, sessionId: String) = runAsync {
        val argsMap = mutableMapOf<String, String>()
        argsMap["func_name"] = funcName
        argsMap["session_id"] = sessionId
        val argsJson = TapJson.encodeToString(argsMap)
        reportBizLog("success", mapOf("args" to (argsJson ?: "json convert error")))
    }

    /**
     * Track the fail event
     * @param [funcName] The api tag
     * @param [sessionId] The session id of apis
     * @param [errorCode] The error code
     * @param [errorMessage] The error message
     */
    fun trackFail(
        funcName: String,
        sessionId: String,
        errorCode: Int? = null,
        errorMessage: String? = null
    ) = runAsync {
        val argsMap = mutableMapOf<String, String>()
        argsMap["func_name"] = funcName
        argsMap["session_id"] = sessionId
        // Absent error fields are left out entirely, so trackFail("save", "s1") sends only the
        // func_name and session_id keys.
        if (errorCode != null) {
            argsMap["error_code"] = errorCode.toString()
        }
        if (errorMessage != null) {
            argsMap["error_msg"] = errorMessage
        }
        val argsJson = TapJson.encodeToString(argsMap)
        reportBizLog("fail", mapOf("args" to (argsJson ?: "json convert error")))
    }
}
