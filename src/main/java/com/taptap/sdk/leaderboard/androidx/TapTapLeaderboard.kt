/*
 * Public entry of the leaderboard module. openLeaderboard starts the page's host activity over the
 * given activity; submitScores sends scores to the leaderboard service and answers on the main
 * thread. Both need a signed-in player: without one, the registered callbacks hear 500102
 * (ErrorCode.NOT_LOGIN) and nothing is opened or sent.
 */
package com.taptap.sdk.leaderboard.androidx

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.taptap.sdk.common.network.throwable.TapNetworkException
import com.taptap.sdk.leaderboard.LeaderboardInitializeTask
import com.taptap.sdk.leaderboard.callback.TapTapLeaderboardCallback
import com.taptap.sdk.leaderboard.callback.TapTapLeaderboardResponseCallback
import com.taptap.sdk.leaderboard.callback.TapTapLeaderboardShareCallback
import com.taptap.sdk.leaderboard.data.error.ErrorCode
import com.taptap.sdk.leaderboard.data.model.LeaderboardDialogArguments
import com.taptap.sdk.leaderboard.data.request.SubmitScoresRequest
import com.taptap.sdk.leaderboard.data.response.SubmitScoresResponse
import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.profile.androidx.internal.ui.UserProfileFragment
import com.taptap.sdk.profile.androidx.internal.ui.target.FragmentActivityTarget
import com.taptap.sdk.profile.support.internal.ui.UserProfileDialogArguments
import com.taptap.sdk.servicemanager.ServiceManager
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object TapTapLeaderboard {
    private val callbacks = CopyOnWriteArrayList<TapTapLeaderboardCallback>()
    private var shareCallback: TapTapLeaderboardShareCallback? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @JvmStatic
    fun openLeaderboard(activity: Activity, leaderboardId: String, collection: String) {
        if (!checkLogin()) return
        activity.startActivity(LeaderboardActivity.intent(activity, LeaderboardDialogArguments(leaderboardId, collection)))
    }

    @JvmStatic
    fun submitScores(
        scores: List<SubmitScoresRequest.ScoreItem>,
        callback: TapTapLeaderboardResponseCallback<SubmitScoresResponse>?,
    ) {
        if (!checkLogin()) {
            callback?.onFailure(ErrorCode.NOT_LOGIN.clientCode, NOT_LOGIN_MESSAGE)
            return
        }
        scope.launch {
            val result = runCatching {
                LeaderboardFactory.createRepository(LeaderboardInitializeTask.sdkOptions).submitScores(scores)
            }
            withContext(Dispatchers.Main) {
                result.onSuccess { callback?.onSuccess(it) }.onFailure { e ->
                    // A server error keeps its leaderboard code; anything else is UNKNOWN.
                    val code = if (e is TapNetworkException) ErrorCode.fromCode(e.err.code) else ErrorCode.UNKNOWN
                    callback?.onFailure(code.clientCode, e.message ?: code.name)
                }
            }
        }
    }

    @JvmStatic
    fun registerLeaderboardCallback(callback: TapTapLeaderboardCallback) {
        callbacks.addIfAbsent(callback)
    }

    @JvmStatic
    fun unregisterLeaderboardCallback(callback: TapTapLeaderboardCallback) {
        callbacks.remove(callback)
    }

    /** Makes the page's share button available; the shared image's path goes to this callback. */
    @JvmStatic
    fun setShareCallback(callback: TapTapLeaderboardShareCallback?) {
        shareCallback = callback
    }

    @JvmStatic
    fun getShareCallback(): TapTapLeaderboardShareCallback? = shareCallback

    /** The user card of the player the page's openTapUserCard names, over the leaderboard page. */
    internal fun showTapUserProfile(activity: Activity, openId: String) {
        (activity as? FragmentActivity)?.let {
            UserProfileFragment.newInstance(UserProfileDialogArguments(openId)).show(FragmentActivityTarget(it))
        }
    }

    private fun checkLogin(): Boolean {
        if (ServiceManager.getService(LoginService::class.java)?.getCurrentTapAccount() != null) return true
        callbacks.forEach { it.onLeaderboardResult(ErrorCode.NOT_LOGIN.clientCode, NOT_LOGIN_MESSAGE) }
        return false
    }

    private const val NOT_LOGIN_MESSAGE = "not login"
}
