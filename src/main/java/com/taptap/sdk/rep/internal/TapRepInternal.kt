/*
 * Requests a link for an open URL and opens it in another app, reporting the outcome to both
 * RepTracker and the caller's TapRepResultCallback. RepRepository makes the network call
 * asynchronously and answers through the anonymous TapTapCallback. Its onFail turns errors into
 * numeric codes, and its onSuccess builds and launches a view intent.
 */
package com.taptap.sdk.rep.internal

import android.content.Intent
import android.net.Uri
import com.taptap.sdk.common.network.throwable.ApiErr
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.http.TapHttpException
import com.taptap.sdk.kit.internal.extensions.generateSessionId
import com.taptap.sdk.kit.internal.extensions.isTapInstalled
import com.taptap.sdk.rep.internal.api.RepRepository
import com.taptap.sdk.rep.internal.extensions.getErrorMessage
import com.taptap.sdk.rep.internal.model.RepResponse

internal object TapRepInternal {
    fun open(openUrl: String, callback: TapRepResultCallback) {
        // Generated once per call, so the start, success and fail events of one launch share this
        // id, and the same id goes into the ch_src parameter.
        val launchId = generateSessionId()
        RepTracker.trackStart("open", launchId, mapOf("open_url" to openUrl))
        RepRepository.getRepLink(
            openUrl,
            object : TapTapCallback<RepResponse> {
                override fun onCancel() {
                    super.onCancel()
                }

                override fun onFail(exception: TapTapException) {
                    // Server errors are split by their error field: an invalid client gives 100003
                    // and an invalid request gives 100002. Any other error gives 100004 with its
                    // own message or fallback text.
                    val serverErr = (exception as? TapHttpException.ServerError)?.error?.error
                    if (serverErr == ApiErr.INVALID_CLIENT.err) {
                            RepTracker.trackFail(
                                "open",
                                launchId,
                                mapOf("open_url" to openUrl),
                                100003,
                                exception.getErrorMessage("请求rep链接错误，请检查clientId"),
                            )
                            callback.onRepFail(
                                100003,
                                exception.getErrorMessage("请求rep链接错误，请检查clientId"),
                            )
                    } else if (serverErr == ApiErr.INVALID_REQUEST.err) {
                            RepTracker.trackFail(
                                "open",
                                launchId,
                                mapOf("open_url" to openUrl),
                                100002,
                                exception.getErrorMessage("请求rep链接错误，请检查参数"),
                            )
                            callback.onRepFail(
                                100002,
                                exception.getErrorMessage("请求rep链接错误，请检查参数"),
                            )
                    } else {
                        RepTracker.trackFail(
                            "open",
                            launchId,
                            mapOf("open_url" to openUrl),
                            100004,
                            exception.message ?: "请求rep链接错误",
                        )
                        callback.onRepFail(
                            100004,
                            exception.message ?: "请求rep链接错误",
                        )
                    }
                }

                override fun onSuccess(result: RepResponse) {
                    try {
                        // The app URI is used only when TapTap is installed and the response has a
                        // non-empty uri. It gets ch_src set to the prefix, a dash and launchId, so
                        // prefix "rep" with launchId "s1" gives ch_src=rep-s1. Otherwise the
                        // response url is opened.
                        val uri = if (isTapInstalled && result.uri.isNotEmpty()) {
                            Uri.parse(result.uri)
                                .buildUpon()
                                .appendQueryParameter(
                                    "ch_src",
                                    "${result.chSrcPrefix}-$launchId",
                                )
                                .build()
                        } else {
                            Uri.parse(result.url)
                        }
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        intent.data = uri
                        // Android requires this flag when an activity is started from a context
                        // that is not an Activity, and the TapTapKit context need not be one.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        TapTapKit.context.startActivity(intent)
                        // Success is tracked only after startActivity returns, so a launch that
                        // throws is reported as a failure instead.
                        RepTracker.trackSuccess(
                            "open",
                            launchId,
                            mapOf("open_url" to openUrl),
                        )
                        callback.onRepSuccess()
                    } catch (e: Throwable) {
                        RepTracker.trackFail(
                            "open",
                            launchId,
                            mapOf("open_url" to openUrl),
                            100004,
                            "请求rep链接错误",
                        )
                        callback.onRepFail(
                            100004,
                            e.message ?: "请求rep链接错误",
                        )
                    }
                }
            },
        )
    }
}
