/*
 * Builds analytics events for the relation feature and hands them to an open-log reporter obtained
 * through the service manager. Each public method builds a flat string map with a page, a
 * JSON-encoded ctx that always gains ui_style_type, and optional object_type, extra or args
 * entries. It then passes the map to reportBizLog under a fixed or caller-given action. The
 * lifecycle methods trackInit, trackStart, trackSuccess and trackFail send only an args JSON
 * holding func_name and, where given, session_id and error details. A JSON encoding failure never
 * stops a report; the affected value becomes the text json convert error.
 */
package com.taptap.sdk.relation.internal

import com.taptap.sdk.common.services.OpenLogService
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.extensions.isLandscape
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.relation.internal.extensions.runAsync
import com.taptap.sdk.relation.internal.logger.logInfo
import com.taptap.sdk.servicemanager.ServiceManager
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent
import kotlinx.serialization.encodeToString

/**
 * 游戏好友业务埋点
 */
object RelationTracker {

    /**
     * Referencing ServiceManagerComponent makes that object initialize before either lazy field
     * below first asks ServiceManager for a service.
     */
    init {
        // 初始化 ServiceManagerComponent
        ServiceManagerComponent
    }

    /**
     * Looked up once on first use; the result is cast to the non-null OpenLogService type.
     */
    private val openLogService: OpenLogService by lazy {
        ServiceManager.getService(OpenLogService::class.java) as OpenLogService
    }

    /**
     * When this is null, every event is still logged locally by reportBizLog but never reported.
     * It is obtained once, with the module name and version given here.
     */
    private val loggerHelper: ITapOpenlog? by lazy {
        openLogService.obtainOpenlog("TapRelation", "4.9.1")
    }

    /**
     * Read again for every event, so a rotation between two calls changes the reported value.
     */
    private val uiStyle
        get() = if (isLandscape()) "horizontal_screen" else "vertical_screen"

    // Serializes the map to JSON, returning null when encoding fails
    private fun toJsonString(map: Map<String, String>): String? {
        // Any exception is logged and swallowed, so each caller can put a fallback string in place
        // of the JSON.
        return try {
            TapJson.json.encodeToString(map)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
    }

    /**
     * 业务埋点
     */
    private fun reportBizLog(action: String, map: Map<String, String> = mapOf()) {
        // The local log line is written even when loggerHelper is null.
        logInfo("reportBizLog: action=$action, params=$map")
        loggerHelper?.reportBusinessLog(action, map)
    }

    fun click(
        page: String,
        objectType: String = "",
        ctxMap: MutableMap<String, String> = mutableMapOf(),
        extraMap: Map<String, String> = mutableMapOf(),
    ) = runAsync {
        val map = mutableMapOf<String, String>()
        // Writes into the caller's map, so a map passed in still holds ui_style_type afterwards;
        // the default argument makes a fresh map for each call.
        ctxMap["ui_style_type"] = uiStyle
        map["page"] = page
        // On an encoding error the ctx key stays present, with json convert error as its value.
        map["ctx"] = toJsonString(ctxMap) ?: "json convert error"
        // Empty strings and maps are left out rather than sent as empty entries.
        if (objectType.isNotEmpty()) {
            map["object_type"] = objectType
        }
        if (extraMap.isNotEmpty()) {
            map["extra"] = toJsonString(extraMap) ?: "json convert error"
        }
        reportBizLog(
            "click",
            map,
        )
    }

    /**
     * Builds the same payload as click but reports it as press, and its body runs directly on the
     * caller's thread rather than through runAsync.
     */
    fun longClick(
        page: String,
        objectType: String = "",
        ctxMap: MutableMap<String, String> = mutableMapOf(),
        extraMap: Map<String, String> = mutableMapOf(),
    ) {
        val map = mutableMapOf<String, String>()
        ctxMap["ui_style_type"] = uiStyle
        map["page"] = page
        map["ctx"] = toJsonString(ctxMap) ?: "json convert error"
        if (objectType.isNotEmpty()) {
            map["object_type"] = objectType
        }
        if (extraMap.isNotEmpty()) {
            map["extra"] = toJsonString(extraMap) ?: "json convert error"
        }
        reportBizLog(
            "press",
            map,
        )
    }

    /**
     * The duration is sent as text inside args; for duration 1500, args becomes
     * {"page_duration":"1500"}.
     */
    fun pageTime(
        page: String, duration: Long,
        ctxMap: MutableMap<String, String> = mutableMapOf(),
    ) = runAsync {
        val map = mutableMapOf<String, String>()
        val paramsMap = mutableMapOf<String, String>()
        ctxMap["ui_style_type"] = uiStyle
        paramsMap["page_duration"] = duration.toString()
        map["page"] = page
        map["ctx"] = toJsonString(ctxMap) ?: "json convert error"
        map["args"] = toJsonString(paramsMap) ?: "json convert error"
        reportBizLog(
            "pageTime",
            map,
        )
    }

    fun pageView(
        page: String,
        ctxMap: MutableMap<String, String> = mutableMapOf(),
    ) = runAsync {
        val map = mutableMapOf<String, String>()
        ctxMap["ui_style_type"] = uiStyle
        map["page"] = page
        map["ctx"] = toJsonString(ctxMap) ?: "json convert error"
        reportBizLog(
            "page_view",
            map,
        )
    }

    /**
     * The caller chooses the action here. args is added only when it is non-empty, whereas
     * pageTime always sends args.
     */
    fun track(
        action: String,
        page: String,
        objectType: String = "",
        ctx: MutableMap<String, String> = mutableMapOf(),
        args: Map<String, String> = mutableMapOf(),
        extras: Map<String, String> = mutableMapOf(),
    ) = runAsync {
        val map = mutableMapOf<String, String>()
        ctx["ui_style_type"] = uiStyle
        map["page"] = page
        map["ctx"] = toJsonString(ctx) ?: "json convert error"
        if (objectType.isNotEmpty()) {
            map["object_type"] = objectType
        }
        if (extras.isNotEmpty()) {
            map["extra"] = toJsonString(extras) ?: "json convert error"
        }
        if (args.isNotEmpty()) {
            map["args"] = toJsonString(args) ?: "json convert error"
        }
        reportBizLog(
            action,
            map,
        )
    }

    /**
     * errorCode and errorMsg are added only when non-null. For example, errorCode 404 with no
     * message gives args {"func_name":…,"session_id":…,"error_code":"404"}. These lifecycle events
     * carry no page or ctx, so no ui_style_type is reported.
     */
    internal fun trackFail(
        funcName: String,
        sessionId: String,
        errorCode: Int? = null,
        errorMsg: String? = null,
    ) {
        val params = mutableMapOf("func_name" to funcName, "session_id" to sessionId)
        if (errorCode != null) params["error_code"] = errorCode.toString()
        if (errorMsg != null) params["error_msg"] = errorMsg
        reportBizLog(
            "fail",
            mapOf(
                "args" to (toJsonString(params) ?: "json convert error"),
            )
        )
    }

    /**
     * Runs synchronously, like the other lifecycle methods, and its args holds only func_name set
     * to init.
     */
    internal fun trackInit() {
        val params = mutableMapOf("func_name" to "init")
        reportBizLog(
            "init",
            mapOf(
                "args" to (toJsonString(params) ?: "json convert error"),
            )
        )
    }

    internal fun trackStart(funcName: String, sessionId: String) {
        val params = mutableMapOf("func_name" to funcName, "session_id" to sessionId)
        reportBizLog(
            "start",
            mapOf(
                "args" to (toJsonString(params) ?: "json convert error"),
            )
        )
    }

    internal fun trackSuccess(funcName: String, sessionId: String) {
        val params = mutableMapOf("func_name" to funcName, "session_id" to sessionId)
        reportBizLog(
            "success",
            mapOf(
                "args" to (toJsonString(params) ?: "json convert error"),
            )
        )
    }

    /**
     * Identical to click apart from the view action name.
     */
    fun view(
        page: String,
        objectType: String = "",
        ctxMap: MutableMap<String, String> = mutableMapOf(),
        extraMap: Map<String, String> = mutableMapOf(),
    ) = runAsync {
        val map = mutableMapOf<String, String>()
        ctxMap["ui_style_type"] = uiStyle
        map["page"] = page
        map["ctx"] = toJsonString(ctxMap) ?: "json convert error"
        if (objectType.isNotEmpty()) {
            map["object_type"] = objectType
        }
        if (extraMap.isNotEmpty()) {
            map["extra"] = toJsonString(extraMap) ?: "json convert error"
        }
        reportBizLog(
            "view",
            map,
        )
    }
}
