/*
 * Checks on the TapTap app (package com.taptap): whether it is installed, and whether it takes a
 * multi-image share.
 */
package com.taptap.sdk.share.utils

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager

internal object TapTapShareUtil {
    private const val TAPTAP_PACKAGE = "com.taptap"

    fun checkTapTapInstall(activity: Activity): Boolean =
        try {
            activity.packageManager.getPackageInfo(TAPTAP_PACKAGE, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

    fun checkTapTapSupportShare(activity: Activity): Boolean =
        Intent(Intent.ACTION_SEND_MULTIPLE).setPackage(TAPTAP_PACKAGE).setType("image/*")
            .resolveActivity(activity.packageManager) != null
}
