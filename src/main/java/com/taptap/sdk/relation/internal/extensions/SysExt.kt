/*
 * Provides helpers for the relation module: it builds links that carry a session-id placeholder,
 * opens them through ACTION_VIEW intents, formats durations and large counts, turns errors into
 * user-facing messages and launches coroutines on relationApiScope. goTapTap first asks
 * isTapInstalled whether to use an app URI or a web URL. isTapInstalled checks the package that
 * getTapPkgName picks from TapRelationInternal.region. goTapTap then tags the link with
 * appendSessionPlaceholder and fills the placeholder before starting the activity. The intent
 * helpers catch failures and show a toast instead of throwing.
 */
package com.taptap.sdk.relation.internal.extensions

import android.content.Intent
import android.net.Uri
import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.generateSessionId
import com.taptap.sdk.kit.internal.extensions.showToast
import com.taptap.sdk.kit.internal.http.TapHttpException
import com.taptap.sdk.kit.internal.utils.NetworkUtil
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.logger.logInfo
import com.taptap.sdk.relation.internal.relationApiScope
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.Formatter
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

const val PACKAGE_NAME_CN = "com.taptap"
const val PACKAGE_NAME_GLOBAL = "com.taptap.global"

// Appends a "{SID}" session placeholder query parameter, later replaced by the real session id.
internal fun String.appendSessionPlaceholder(
    httpUrl: Boolean = false,
): String {
    val targetUri = Uri.parse(this)

    // HTTP links get utm_sid and app URIs get sess_id. The literal {SID} stays in the string so
    // goTapTap can replace it later.
    val paramName = if (httpUrl) "utm_sid" else "sess_id"

    val newUri =
        targetUri.buildUpon().apply {
            val query = targetUri.encodedQuery

            // An existing query is kept verbatim and the pair is appended, so a?x=1 becomes
            // a?x=1&sess_id={SID}.
            if (query.isNullOrEmpty()) {
                encodedQuery("$paramName={SID}")
            } else {
                encodedQuery("$query&$paramName={SID}")
            }
        }

    return newUri.build().toString()
}

internal suspend fun dispatchMain(block: suspend () -> Unit) {
    // The caller suspends until the block has finished on the main dispatcher.
    withContext(Dispatchers.Main) {
        block()
    }
}

internal fun formatTime(
    time: Long,
    roundCarry: Boolean = true,
): String {
    // Zero, negative values and durations of a full day or more all return 00:00, so only spans
    // under 24 hours are formatted.
    if (time <= 0 || time >= 86400000) {
        return "00:00"
    }

    // With roundCarry, 1500 ms rounds to 2 seconds; without it, integer division truncates to 1.
    var seconds = if (roundCarry) Math.round(time.toFloat() / 1000).toLong() else time / 1000
    val sBuilder = StringBuilder()
    val sForm = Formatter(sBuilder, Locale.getDefault())
    val remainSeconds = seconds % 60
    seconds /= 60
    val remainMinutes = seconds % 60
    seconds /= 60
    val hours = seconds

    // Hours appear only when non-zero: 3723000 ms gives 1:02:03 and 83000 ms gives 01:23.
    return if (hours > 0) {
        sForm.format("%d:%02d:%02d", hours, remainMinutes, remainSeconds).toString()
    } else {
        sForm.format("%02d:%02d", remainMinutes, remainSeconds).toString()
    }
}

internal fun getCountCN(
    count: Long,
    pure: Boolean = false,
): String =
    when {
        // Below ten thousand the raw number is returned, with a trailing space unless pure is set.
        count < 10000 -> if (pure) "$count" else "$count "
        // Counts are scaled to units of 1e4 or 1e8. For example, 123456 becomes 12.3456, which
        // getFormatValue prints as 12 because it exceeds 10, while 15000 gives 1.5.
        count < 100000000 -> getNumberFormat(count / 1e4, (if (pure) "" else " ") + "万")
        else -> getNumberFormat(count / 1e8, (if (pure) "" else " ") + "亿")
    }

internal fun Throwable.getErrorMessage(
    backupErrorMessage: String = "",
): String {
    var errorMessage = backupErrorMessage

    // Connectivity is checked first, so while offline a fixed no-network message replaces both the
    // server text and the backup message.
    errorMessage =
        if (!NetworkUtil.isNetworkAvailable(TapTapKit.context)) {
            "当前无网络连接"
        } else {
            when (this) {
                is TapHttpException.ServerError -> {
                    // Only a ServerError supplies its own text. A null msg or any other throwable
                    // falls back to backupErrorMessage.
                    this.error.msg ?: errorMessage
                }

                else -> {
                    errorMessage
                }
            }
        }

    return errorMessage
}

private fun getFormatValue(amount: Double): String =
    DecimalFormat(if (amount > 10) "#" else "#.#").apply {
        roundingMode = RoundingMode.HALF_UP
    }.format(amount)

private fun getNumberFormat(
    amount: Double,
    desc: String,
): String = "${getFormatValue(amount)}$desc"

internal fun Uri.getQueryMap(): MutableMap<String, String> {
    val queryMap: MutableMap<String, String> = LinkedHashMap()

    // Names whose value is null are skipped. For a repeated name getQueryParameter yields the
    // first value, and the LinkedHashMap keeps first-seen order.
    queryParameterNames.forEach { parameterName ->
        this.getQueryParameter(parameterName)?.let { queryMap[parameterName] = it }
    }

    return queryMap
}

internal fun getTapPkgName(): String =
    if (TapRelationInternal.region == RegionType.CN) {
        PACKAGE_NAME_CN
    } else {
        PACKAGE_NAME_GLOBAL
    }

internal fun goGame(targetUri: String): Result<Unit> {
    val result =
        runCatching {
            Intent().run {
                action = Intent.ACTION_VIEW
                data = Uri.parse(targetUri)
                // NEW_TASK allows the activity to be started from a context that is not an
                // Activity.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK

                TapTapKit.context.startActivity(this)
            }
        }

    // A missing handler or malformed link only shows a toast; the failed Result is still returned.
    result.onFailure {
        showToast("跳转失败，请检查链接")
    }

    return result
}

internal fun goTapTap(
    targetUrl: String = "",
    targetUri: String = "",
    sessionId: String = "",
) {
    val result =
        runCatching {
            // When the app is installed, targetUri wins, then targetUrl, then goTapUri. Otherwise
            // only targetUrl or goTapUrl is used, so targetUri is ignored.
            var goTapUrl =
                if (isTapInstalled()) {
                    if (targetUri.isEmpty()) {
                        if (targetUrl.isEmpty()) {
                            TapRelationInternal.goTapUri
                        } else {
                            targetUrl.appendSessionPlaceholder(true)
                        }
                    } else {
                        targetUri.appendSessionPlaceholder()
                    }
                } else {
                    if (targetUrl.isEmpty()) {
                        TapRelationInternal.goTapUrl
                    } else {
                        targetUrl.appendSessionPlaceholder(true)
                    }
                }

            // The match ignores case, and a new session id is generated only when none is passed.
            // Default links without the placeholder pass through unchanged.
            goTapUrl =
                goTapUrl.replace(
                    "{SID}",
                    sessionId.ifEmpty { generateSessionId() },
                    true,
                )

            logInfo("goTapTap: url=$goTapUrl")

            Intent().run {
                action = Intent.ACTION_VIEW
                data = Uri.parse(goTapUrl)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK

                TapTapKit.context.startActivity(this)
            }
        }

    // Unlike goGame, the result is not returned, so callers learn of a failure only through the
    // toast.
    result.onFailure {
        showToast("跳转失败，请检查链接")
    }
}

internal fun isCurrentGame(clientId: String) = clientId == TapRelationInternal.clientId

internal fun isTapInstalled(): Boolean {
    val result =
        runCatching {
            // getPackageInfo throws when the package is absent, so a successful call is what
            // signals that the app is installed.
            TapTapKit.context.packageManager.getPackageInfo(getTapPkgName(), 0) != null
        }

    return result.isSuccess
}

internal fun runAsync(block: suspend () -> Unit): Job =
    relationApiScope.launch(Dispatchers.IO) {
        block()
    }

internal fun runOnMain(block: suspend () -> Unit): Job = runOnMainWithDelay(0L, block)

internal fun runOnMainWithDelay(
    delayMillis: Long = 0,
    block: suspend () -> Unit,
): Job =
    relationApiScope.launch(Dispatchers.Main) {
        // The block is always dispatched to Main, even with a zero delay, so it never runs inline
        // in the caller.
        delay(delayMillis)
        block()
    }

internal fun Throwable.toTapTapException(backupErrorMessage: String = ""): TapTapException {
    // The message comes from getErrorMessage, so the offline check overrides server text. The
    // original throwable is not passed into the new exception.
    val errorMessage = getErrorMessage(backupErrorMessage)

    return TapTapException(errorMessage)
}
