/*
 * Runs the achievement requests of the signed-in player on TapTap's service and tells every
 * registered TapAchievementCallback the outcome on the main thread: the achievement's new state, or
 * the service's error code and message. showAchievements lists the player's achievements in a
 * dialog on the app's top activity.
 */
package com.taptap.sdk.achievement.internal

import android.app.AlertDialog
import com.taptap.sdk.achievement.TapAchievementCallback
import com.taptap.sdk.achievement.TapTapAchievementResult
import com.taptap.sdk.achievement.bean.AchievementInfo
import com.taptap.sdk.achievement.bean.AchievementResponse
import com.taptap.sdk.achievement.extensions.runAsync
import com.taptap.sdk.achievement.extensions.runOnMain
import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleTracker
import com.taptap.sdk.kit.internal.extensions.generateSessionId
import com.taptap.sdk.kit.internal.http.TapHttp
import com.taptap.sdk.kit.internal.http.TapHttpException
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.http.param.TapHttpParam
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Because of the SupervisorJob, one failing child coroutine cancels neither the scope nor its
 * other children.
 */
internal val achievementScope = CoroutineScope(SupervisorJob())

internal object TapAchievementInternal {
    // Passed as the code of every onAchievementSuccess.
    private const val CODE_SUCCESS = 0

    // Dispatch iterates a snapshot, so a callback that unregisters itself while being notified
    // does not disturb the loop or the other callbacks.
    private val callbacks = CopyOnWriteArrayList<TapAchievementCallback>()

    // The HTTP client is built on the first request and then reused.
    private val netApi by lazy { TapHttp.newBuilder("TapAchievement", "4.9.1").enableAuthorization().build() }

    @Serializable
    private class AchievementList(val list: List<AchievementInfo> = emptyList())

    // addIfAbsent keeps one entry per callback, so registering the same one twice still notifies
    // it once.
    fun registerCallback(callback: TapAchievementCallback) {
        callbacks.addIfAbsent(callback)
    }

    fun unregisterCallback(callback: TapAchievementCallback) {
        callbacks.remove(callback)
    }

    // The request body is {"achievement_id": id}. increment also adds the steps: increment("a1",
    // 3) posts {"achievement_id":"a1","steps":3} to achievement/v1/increment.
    fun unlock(achievementId: String) =
        update("unlock", achievementId, JSONObject().put("achievement_id", achievementId))

    fun increment(achievementId: String, steps: Int) =
        update("increment", achievementId, JSONObject().put("achievement_id", achievementId).put("steps", steps))

    // The call returns at once, and the request runs in runAsync. One session id ties its start,
    // success and fail tracking together.
    private fun update(funcName: String, achievementId: String, body: JSONObject) = runAsync {
        val sessionId = generateSessionId()
        AchievementTracker.trackStart(funcName, sessionId, achievementId)
        call<AchievementResponse>(netApi.postJson("achievement/v1/$funcName").addBody(body))
            .onSuccess { response ->
                AchievementTracker.trackSuccess(funcName, sessionId, achievementId)
                // platinumAchievement stays null when the response has none.
                val result = TapTapAchievementResult(response.achievement, response.platinumAchievement)
                // Callbacks are invoked on the main thread, never on the request's thread.
                runOnMain { callbacks.forEach { it.onAchievementSuccess(CODE_SUCCESS, result) } }
            }
            .onFailure { fail(funcName, sessionId, achievementId, it) }
    }

    fun showAchievements() = runAsync {
        val sessionId = generateSessionId()
        AchievementTracker.trackStart("showAchievements", sessionId)
        call<AchievementList>(netApi.get("achievement/v1/list"))
            .onSuccess { achievements ->
                runOnMain {
                    val activity = TapActivityLifecycleTracker.getTopActivity()
                    // Having no usable activity is reported like a request failure. Since it is
                    // not a server error, its code is -1, and its achievement id is empty.
                    if (activity == null || activity.isFinishing) {
                        fail("showAchievements", sessionId, "", IllegalStateException("no activity to show achievements on"))
                        return@runOnMain
                    }
                    // One row per achievement: a mark, the name or else the id, then the steps.
                    // For example, locked, with no name, id "a7" and 1 of 5 steps gives "○ a7
                    // 1/5".
                    val items = achievements.list.map {
                        "${if (it.unlocked) "✓" else "○"} ${it.name.ifEmpty { it.achievementId }}  ${it.currentSteps}/${it.totalSteps}"
                    }
                    // The rows have no click listener, and the only button just closes the dialog.
                    AlertDialog.Builder(activity)
                        .setTitle("成就")
                        .setItems(items.toTypedArray(), null)
                        .setPositiveButton("关闭", null)
                        .show()
                    // Success is tracked only after the dialog is shown.
                    AchievementTracker.trackSuccess("showAchievements", sessionId)
                }
            }
            .onFailure { fail("showAchievements", sessionId, "", it) }
    }

    // Being inline with a reified T lets the parser decode the response's data object into T.
    // Retries follow the param's own backoff handler, and the outcome comes back as a Result.
    private suspend inline fun <reified T> call(param: TapHttpParam): Result<T> =
        TapHttpCall(
            param,
            TapHttpParser.SdkDefaultParser { data: JsonObject? ->
                data?.let { TapJson.json.decodeFromJsonElement<T>(it) }
            },
            TapHttpRetry.SdkDefault(param.backoffHandler),
        ).enqueueResult()

    private fun fail(funcName: String, sessionId: String, achievementId: String, error: Throwable) {
        // Only a server error carries its own code. Network, parsing and local errors give -1, and
        // a null message falls back to the error's toString.
        val code = (error as? TapHttpException.ServerError)?.error?.code ?: -1
        val msg = error.message ?: error.toString()
        AchievementTracker.trackFail(funcName, sessionId, achievementId, code, msg)
        // Failures, like successes, reach the callbacks on the main thread.
        runOnMain { callbacks.forEach { it.onAchievementFailure(achievementId, code, msg) } }
    }
}
