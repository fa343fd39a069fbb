/*
 * Public entry point of moments: fetchNotification asks TapTap's service for the signed-in
 * player's unread moment notifications; openScene opens the moment page of a scene, as the service
 * names it. Both run off the main thread and are tracked; failures are logged.
 */
package com.taptap.sdk.moment

import android.content.Intent
import android.net.Uri
import com.taptap.sdk.initializer.api.check.TapSdkChecker
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.extensions.generateSessionId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Both public calls go through request, so each one checks initialization, runs on the shared
 * scope and reports a start event followed by either a success or a failure event.
 */
object TapTapMoment {
    private const val TAG = "TapMomentLog"

    /**
     * The SupervisorJob keeps one failed coroutine from cancelling the scope, so later
     * fetchNotification or openScene calls still launch, and the IO dispatcher keeps the network
     * call off the caller's thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @JvmStatic
    fun fetchNotification() = request("fetchNotification", "moment/v1/notification", emptyMap()) { data ->
        val count = data["unread_count"]?.jsonPrimitive?.content ?: "0"
        TapLogger.logi(TAG, "unread moment notifications: $count")
        mapOf("unread_count" to count)
    }

    @JvmStatic
    fun openScene(sceneId: String) = request("openScene", "moment/v1/scene", mapOf("scene_id" to sceneId)) { data ->
        val url = data["url"]?.jsonPrimitive?.content.orEmpty()
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the kit's context
        // rather than from an activity.
        TapTapKit.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        mapOf("scene_id" to sceneId)
    }

    /**
     * onData turns the decoded JSON into the parameters sent with the success event, and anything
     * it throws is handled as a failed request.
     */
    private fun request(funcName: String, path: String, query: Map<String, String>, onData: (JsonObject) -> Map<String, String>) {
        // If the SDK is not initialized, the call returns at once, with no coroutine, tracking or
        // log.
        if (!TapSdkChecker.checkInitialize()) return
        scope.launch {
            // One session id per call links its start event to the matching success or failure
            // event.
            val sessionId = generateSessionId()
            MomentTracker.trackStart(funcName, sessionId, query)
            TapMomentApi.get<JsonObject>(path, query)
                .mapCatching { onData(it) }
                .onSuccess { MomentTracker.trackSuccess(funcName, sessionId, it) }
                .onFailure {
                    TapLogger.loge(TAG, "$funcName failed", it)
                    // The failure event carries the request query, since onData produced nothing
                    // on this path.
                    MomentTracker.trackFail(funcName, sessionId, query, errorMessage = it.message)
                }
        }
    }
}
