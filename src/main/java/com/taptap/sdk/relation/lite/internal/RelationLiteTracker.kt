/*
 * Reports analytics events for the relation-lite screens and flows through an openlog handle
 * fetched lazily from the service registry. The UI event methods build a string map with the page,
 * a ctx JSON that always gains the current ui_style_type, and optional object_type, extra and args
 * JSON. They pass that map to reportBizLog inside runAsync, except longClick, which runs on the
 * caller's thread. The lifecycle methods report init, start, success and fail with only an args
 * JSON of func_name, session_id and error details, also on the caller's thread. Each caller's
 * ctxMap is changed in place.
 */
package com.taptap.sdk.relation.lite.internal

import com.taptap.sdk.common.services.OpenLogService
import com.taptap.sdk.kit.internal.extensions.isLandscape
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.relation.lite.internal.extensions.runAsync
import com.taptap.sdk.relation.lite.internal.logger.logInfo
import com.taptap.sdk.servicemanager.ServiceManager

internal object RelationLiteTracker {

    /**
     * Resolved on first access, so the service registry is only consulted when the first event is
     * reported.
     */
    private val openLogService: OpenLogService by lazy {
        ServiceManager.getService(OpenLogService::class.java) as OpenLogService
    }

    /**
     * Nullable: when no openlog is obtained, reportBizLog still writes the local log line but
     * sends nothing.
     */
    private val loggerHelper: ITapOpenlog? by lazy {
        openLogService.obtainOpenlog("TapRelationLite", "4.9.1")
    }

    /**
     * Orientation is read when the event body runs, so ui_style_type reflects the screen at that
     * moment.
     */
    private fun getUiStyle(): String {
        return if (isLandscape()) "horizontal_screen" else "vertical_screen"
    }

    fun pageView(
        page: String,
        ctxMap: MutableMap<String, String> = mutableMapOf()
    ) = runAsync {
        val params = mutableMapOf<String, String>()
        // Writes into the caller's map, so a map reused across calls keeps this key; the default
        // argument is a fresh map per call.
        ctxMap["ui_style_type"] = getUiStyle()
        params["page"] = page
        // A null result from the encoder is replaced by fixed marker text, so ctx is always
        // present in params.
        params["ctx"] = TapJson.encodeToString(ctxMap) ?: "json convert error"

        reportBizLog("page_view", params)
    }

    fun pageTime(
        page: String,
        duration: Long,
        ctxMap: MutableMap<String, String> = mutableMapOf()
    ) = runAsync {
        val params = mutableMapOf<String, String>()
        val argsMap = mutableMapOf<String, String>()
        ctxMap["ui_style_type"] = getUiStyle()
        // The duration is stored as its decimal string, e.g. 1500 becomes "1500"; its unit is
        // whatever the caller passes.
        argsMap["page_duration"] = duration.toString()
        params["page"] = page
        params["ctx"] = TapJson.encodeToString(ctxMap) ?: "json convert error"
        params["args"] = TapJson.encodeToString(argsMap) ?: "json convert error"

        reportBizLog("pageTime", params)
    }

    fun view(page: String,
             objectType: String = "",
             ctxMap: MutableMap<String, String> = mutableMapOf(),
             extraMap: MutableMap<String, String> = mutableMapOf()) = runAsync {
        val params = mutableMapOf<String, String>()
        ctxMap["ui_style_type"] = getUiStyle()
        params["page"] = page
        params["ctx"] = TapJson.encodeToString(ctxMap) ?: "json convert error"
        // An empty objectType, the default, leaves the key out rather than sending an empty value.
        if (objectType.isNotEmpty()) {
            params["object_type"] = objectType
        }
        if (extraMap.isNotEmpty()) {
            params["extra"] = TapJson.encodeToString(extraMap) ?: "json convert error"
        }

        reportBizLog("view", params)
    }

    fun click(page: String,
              objectType: String = "",
              ctxMap: MutableMap<String, String> = mutableMapOf(),
              extraMap: MutableMap<String, String> = mutableMapOf(),
    ) = runAsync {
        val params = mutableMapOf<String, String>()
        ctxMap["ui_style_type"] = getUiStyle()
        params["page"] = page
        params["ctx"] = TapJson.encodeToString(ctxMap) ?: "json convert error"

        if (objectType.isNotEmpty()) {
            params["object_type"] = objectType
        }
        if (extraMap.isNotEmpty()) {
            params["extra"] = TapJson.encodeToString(extraMap) ?: "json convert error"
        }

        reportBizLog("click", params)
    }

    /**
     * This body is not wrapped in runAsync, so encoding and reporting happen on the calling
     * thread; the event is sent under the action name press.
     */
    fun longClick(page: String,
              objectType: String = "",
              ctxMap: MutableMap<String, String> = mutableMapOf(),
              extraMap: MutableMap<String, String> = mutableMapOf(),
    ){
        val params = mutableMapOf<String, String>()
        ctxMap["ui_style_type"] = getUiStyle()
        params["page"] = page
        params["ctx"] = TapJson.encodeToString(ctxMap) ?: "json convert error"

        if (objectType.isNotEmpty()) {
            params["object_type"] = objectType
        }
        if (extraMap.isNotEmpty()) {
            params["extra"] = TapJson.encodeToString(extraMap) ?: "json convert error"
        }

        reportBizLog("press", params)
    }

    /**
     * The action name is caller-supplied, and args is added only when argsMap is non-empty; e.g.
     * argsMap {"k" to "v"} sends page, ctx and args, while an empty one sends just page and ctx.
     */
    fun track(
        action: String,
        page: String,
        objectType: String = "",
        ctxMap: MutableMap<String, String> = mutableMapOf(),
        argsMap: MutableMap<String, String> = mutableMapOf(),
        extraMap: MutableMap<String, String> = mutableMapOf()
    ) = runAsync {
        val params = mutableMapOf<String, String>()
        ctxMap["ui_style_type"] = getUiStyle()
        params["page"] = page
        params["ctx"] = TapJson.encodeToString(ctxMap) ?: "json convert error"
        if (objectType.isNotEmpty()) {
            params["object_type"] = objectType
        }
        if (extraMap.isNotEmpty()) {
            params["extra"] = TapJson.encodeToString(extraMap) ?: "json convert error"
        }
        if (argsMap.isNotEmpty()) {
            params["args"] = TapJson.encodeToString(argsMap) ?: "json convert error"
        }
        reportBizLog(action, params)
    }


    /**
     * Carries no page or ctx, only an args JSON whose func_name is init.
     */
    internal fun trackInit() {
        val args = mutableMapOf<String, String>()
        args["func_name"] = "init"
        val argsJson = TapJson.encodeToString(args) ?: "json convert error"
        reportBizLog(
            "init",
            mapOf(
                "args" to argsJson
            )
        )
    }

    internal fun trackStart(funcName: String, sessionId: String) {
        val args = mutableMapOf<String, String>()
        args["func_name"] = funcName
        args["session_id"] = sessionId
        val argsJson = TapJson.encodeToString(args) ?: "json convert error"
        reportBizLog(
            "start",
            mapOf(
                "args" to argsJson
            )
        )
    }

    internal fun trackSuccess(funcName: String, sessionId: String) {
        val args = mutableMapOf<String, String>()
        args["func_name"] = funcName
        args["session_id"] = sessionId
        val argsJson = TapJson.encodeToString(args) ?: "json convert error"
        reportBizLog(
            "success",
            mapOf(
                "args" to argsJson
            )
        )
    }

    /**
     * A null errorCode or errorMsg omits that key, while a code of 0 is still sent as "0".
     */
    internal fun trackFail(funcName: String, sessionId: String, errorCode: Int? = null, errorMsg: String? = null) {
        val args = mutableMapOf<String, String>()
        args["func_name"] = funcName
        args["session_id"] = sessionId
        errorCode?.let { args["error_code"] = it.toString() }
        errorMsg?.let { args["error_msg"] = it }
        val argsJson = TapJson.encodeToString(args) ?: "json convert error"
        reportBizLog(
            "fail",
            mapOf(
                "args" to argsJson
            )
        )
    }

    /**
     * Every event passes through here: params are logged locally first, then forwarded with action
     * as the event name.
     */
    private fun reportBizLog(action: String, map: Map<String, String> = mapOf()) {
        logInfo("reportBizLog: action=$action, params=$map")
        loggerHelper?.reportBusinessLog(action, map)
    }

}
