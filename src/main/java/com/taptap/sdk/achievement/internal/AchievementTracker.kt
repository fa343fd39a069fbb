/*
 * Reports achievement calls to an openlog channel as business events named init, start, fail or
 * success. Each track method builds a string map, encodes it to JSON and wraps it under a single
 * "args" key before handing it to reportBizLog. The log service and the openlog instance are both
 * resolved lazily on the first report, after the init block has loaded ServiceManagerComponent.
 */
package com.taptap.sdk.achievement.internal

import com.taptap.sdk.achievement.extensions.runAsync
import com.taptap.sdk.common.services.OpenLogService
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.servicemanager.ServiceManager
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent

internal object AchievementTracker {

    init {
        // Loads the service component before any service is looked up.
        ServiceManagerComponent
    }

    /**
     * Looked up once on first access and then shared by every report.
     */
    private val openLogService: OpenLogService by lazy {
        ServiceManager.getService(OpenLogService::class.java) as OpenLogService
    }
    /**
     * Nullable, so when obtainOpenlog yields null the report is dropped while the local log line
     * still prints.
     */
    private val loggerHelper: ITapOpenlog? by lazy {
        openLogService.obtainOpenlog("TapAchievement", "4.9.1")
    }

    /**
     * The body runs through runAsync, so callers return without waiting on logging or reporting.
     */
    private fun reportBizLog(action: String, paramMap: Map<String, String> = emptyMap()) = runAsync {
        TapLogger.logi("TapAchievementLog", "reportBizLog: action=$action, params=$paramMap")
        loggerHelper?.reportBusinessLog(action, paramMap)
    }

    internal fun trackInit() {
        val args = TapJson.encodeToString(
            mutableMapOf<String, String>(
                "func_name" to "init"
            )
        ) ?: "json convert error"
        // For example, this sends action "init" with args {"func_name":"init"}.
        reportBizLog(action = "init", mapOf("args" to args))
    }

    internal fun trackStart(
        funcName: String,
        sessionId: String,
        achievementId: String = ""
    ) {
        // The session id is always sent, while the achievement id is added only when non-empty, so
        // the default "" leaves the key out.
        val map = mutableMapOf<String, String>("func_name" to funcName, "session_id" to sessionId)
        if (achievementId.isNotEmpty())
            map["achievement_id"] = achievementId

        // A null encoding result is replaced by a placeholder string, so the event is still
        // reported.
        val args = TapJson.encodeToString(map) ?: "json convert error"

        reportBizLog(
            action = "start", mapOf("args" to args)
        )
    }

    internal fun trackFail(
        funcName: String,
        sessionId: String,
        achievementId: String = "",
        errCode: Int? = null,
        msg: String? = null
    ) {
        val m = mutableMapOf<String, String>(
            "func_name" to funcName, "session_id" to sessionId
        )
        // Error fields appear only when supplied; errCode 7 with a null msg gives error_code "7"
        // and no error_msg key.
        if (errCode != null)
            m["error_code"] = errCode.toString()
        if (msg != null)
            m["error_msg"] = msg
        if (achievementId.isNotEmpty())
            m["achievement_id"] = achievementId

        val args = TapJson.encodeToString(
            m
        ) ?: "json convert error"

        reportBizLog(
            action = "fail", mapOf(
                "args" to args
            )
        )
    }

    internal fun trackSuccess(
        funcName: String,
        sessionId: String,
        achievementId: String = ""
    ) {
        val m = mutableMapOf<String, String>(
            "func_name" to funcName,
            "session_id" to sessionId
        )

        if (achievementId.isNotEmpty())
            m["achievement_id"] = achievementId

        // Builds the same payload shape as trackStart but reports it under action "success".
        val args = TapJson.encodeToString(m) ?: "json convert error"
        reportBizLog(
            action = "success",
            mapOf(
                "args" to args
            )
        )
    }
}
