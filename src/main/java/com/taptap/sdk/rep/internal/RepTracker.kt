/*
 * Reports REP lifecycle events (init, start, success and fail) to an openlog business log. Each
 * track method builds a string map that starts with func_name and, except for init, session_id. It
 * then adds the caller's params, encodes the map to JSON with TapJson, and sends it through
 * reportBizLog as a single "args" entry under the action name. The openlog instance is resolved
 * lazily through ServiceManager on the first report and is shared by every method.
 */
package com.taptap.sdk.rep.internal

import com.taptap.sdk.common.services.OpenLogService
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.servicemanager.ServiceManager
import kotlinx.serialization.serializer

/**
 * REP 业务埋点跟踪类
 */
object RepTracker {

    /**
     * 记录日志（业务日志类型）
     * 
     * @param action 动作描述（如：init, start, success, fail）
     * @param params 额外参数
     */
    private fun reportBizLog(action: String, params: Map<String, String> = emptyMap()) {
        TapLogger.logi("TapRepLog", "reportBizLog: action=$action, params=$params")
        // The event is always written to the local log first. If no openlog instance is available,
        // the safe call skips the remote report.
        loggerHelper?.reportBusinessLog(action, params)
    }

    /**
     * 失败事件跟踪
     * 
     * @param funcName 函数名
     * @param sessionId 会话ID
     * @param params 自定义参数
     * @param errorCode 错误码（可选）
     * @param errorMsg 错误信息（可选）
     */
    @JvmStatic
    fun trackFail(
        funcName: String,
        sessionId: String,
        params: Map<String, String> = emptyMap(),
        errorCode: Int? = null,
        errorMsg: String? = null,
    ) {
        // Caller params are added after func_name and session_id, so a params key with the same
        // name replaces them. Likewise, error_code and error_msg are set after params and replace
        // any params entries with those keys.
        val args =
            mutableMapOf<String, String>(
                "func_name" to funcName,
                "session_id" to sessionId,
            ).apply {
                putAll(params)
            }

        // Null error fields are left out entirely rather than encoded as null. An errorCode of 404
        // becomes the string "404".
        if (errorCode != null) {
            args["error_code"] = errorCode.toString()
        }
        if (errorMsg != null) {
            args["error_msg"] = errorMsg
        }

        val argsJson =
            try {
                val json = TapJson.json
                json.encodeToString(json.serializersModule.serializer<Map<String, String>>(), args)
            } catch (e: Exception) {
                TapLogger.loge("TapJson", throwable = e)
                null
            }

        // For example, trackFail("open", "s1", errorCode = 1) sends action "fail" with args
        // {"func_name":"open","session_id":"s1","error_code":"1"}. The key order follows insertion
        // order, because mutableMapOf keeps it.
        reportBizLog(
            action = "fail",
            params = mapOf("args" to (argsJson ?: "json convert error")),
        )
    }

    /**
     * 初始化事件跟踪
     */
    @JvmStatic
    fun trackInit() {
        // Init is the only event sent without a session_id or caller params.
        val args =
            mutableMapOf<String, String>(
                "func_name" to "init",
            )

        val argsJson =
            try {
                val json = TapJson.json
                json.encodeToString(json.serializersModule.serializer<Map<String, String>>(), args)
            } catch (e: Exception) {
                TapLogger.loge("TapJson", throwable = e)
                null
            }

        reportBizLog(
            action = "init",
            params = mapOf("args" to (argsJson ?: "json convert error")),
        )
    }

    /**
     * 开始事件跟踪
     * 
     * @param funcName 函数名
     * @param sessionId 会话ID
     * @param params 自定义参数
     */
    @JvmStatic
    fun trackStart(
        funcName: String,
        sessionId: String,
        params: Map<String, String> = emptyMap(),
    ) {
        // Caller params are added after the fixed keys, so a params key named func_name or
        // session_id replaces the value given as an argument.
        val args =
            mutableMapOf<String, String>(
                "func_name" to funcName,
                "session_id" to sessionId,
            ).apply {
                putAll(params)
            }

        val argsJson =
            try {
                val json = TapJson.json
                json.encodeToString(json.serializersModule.serializer<Map<String, String>>(), args)
            } catch (e: Exception) {
                TapLogger.loge("TapJson", throwable = e)
                null
            }

        reportBizLog(
            action = "start",
            params = mapOf("args" to (argsJson ?: "json convert error")),
        )
    }

    /**
     * 成功事件跟踪
     * 
     * @param funcName 函数名
     * @param sessionId 会话ID
     * @param params 自定义参数
     */
    @JvmStatic
    fun trackSuccess(
        funcName: String,
        sessionId: String,
        params: Map<String, String> = emptyMap(),
    ) {
        // This is built the same way as trackStart; only the action name passed to reportBizLog
        // differs.
        val args =
            mutableMapOf<String, String>(
                "func_name" to funcName,
                "session_id" to sessionId,
            ).apply {
                putAll(params)
            }

        val argsJson =
            try {
                val json = TapJson.json
                json.encodeToString(json.serializersModule.serializer<Map<String, String>>(), args)
            } catch (e: Exception) {
                TapLogger.loge("TapJson", throwable = e)
                null
            }

        reportBizLog(
            action = "success",
            params = mapOf("args" to (argsJson ?: "json convert error")),
        )
    }

    /**
     * The service is looked up once, on the first access to loggerHelper, and then reused.
     */
    private val openLogService: OpenLogService by lazy {
        ServiceManager.getService(OpenLogService::class.java) as OpenLogService
    }

    private val loggerHelper: ITapOpenlog? by lazy {
        // A single openlog instance is obtained for module "TapRep" with the given version string,
        // and all four track methods report through it.
        openLogService.obtainOpenlog("TapRep", "4.9.1")
    }
}
