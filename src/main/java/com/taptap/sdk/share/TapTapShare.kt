/*
 * Hands a share request to the installed TapTap app. share first checks SDK initialization, then
 * logs a start event under a fresh session id, then checks whether TapTap is installed and able to
 * share. If that check fails, it opens a fallback web page instead. If it passes, it sends an
 * ACTION_SEND_MULTIPLE intent with the builder's text and image URIs, after granting TapTap read
 * access to each URI.
 */
package com.taptap.sdk.share

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.taptap.sdk.initializer.api.check.TapSdkChecker
import com.taptap.sdk.kit.internal.extensions.generateSessionId
import com.taptap.sdk.share.internal.ShareTracker
import com.taptap.sdk.share.utils.TapShareServiceManager
import com.taptap.sdk.share.utils.TapTapShareUtil

class TapTapShare(private val builder: TapTapShareBuilder?) {

    /**
     * Grants the package com.taptap read permission on each image URI so the receiving app can
     * open them; a null list grants nothing.
     */
    private fun checkUri(activity: Activity, uriList: ArrayList<Uri>?) {
        uriList?.forEach {
            activity.grantUriPermission(
                "com.taptap",
                it, Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        }
    }

    // -1: TapTap is not installed, -2: the installed TapTap cannot share, 0: ready
    private fun verifyEnv(activity: Activity): Int {
        return when {
            !TapTapShareUtil.checkTapTapInstall(activity) -> -1
            !TapTapShareUtil.checkTapTapSupportShare(activity) -> -2
            else -> 0
        }
    }

    fun share(activity: Activity): Int {
        // Returns -2 before any event is logged when the SDK is not initialized.
        if (!TapSdkChecker.checkInitialize()) return -2
        val sessionId = generateSessionId()
        ShareTracker.trackStart(funcName = "share", sessionId = sessionId, params = mapOf())
        val code = verifyEnv(activity)
        if (code != 0) {
            try {
                val url = builder?.failUrl
                // The builder's failUrl is used when set; otherwise the URL from
                // TapShareServiceManager is opened in a viewer.
                val uri = if (url != null) {
                    Uri.parse(url)
                } else Uri.parse(TapShareServiceManager.url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                activity.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return code
        }
        val intent = Intent()
        intent.action = Intent.ACTION_SEND_MULTIPLE
        intent.setPackage("com.taptap")
        builder?.let {
            intent.putExtra(Intent.EXTRA_TEXT, it.getTapParamsString())
            checkUri(activity, it.getImageUris())
            intent.putParcelableArrayListExtra(
                Intent.EXTRA_STREAM,
                it.getImageUris()
            )
        }
        intent.type = "image/*"
        activity.startActivity(intent)
        return code
    }
}
