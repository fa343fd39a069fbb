/*
 * Public entry point of reviews: opens the game's review page on TapTap (under the SDK options'
 * base URL), named by the game's client id and, when set, its app id.
 */
package com.taptap.sdk.review

import android.content.Intent
import android.net.Uri
import com.taptap.sdk.initializer.api.check.TapSdkChecker
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.extensions.getBaseUrl

object TapTapReview {
    @JvmStatic
    fun openReview() {
        if (!TapSdkChecker.checkInitialize()) return
        val options = TapTapKit.sdkOptions
        val uri = Uri.parse("${getBaseUrl()}/review").buildUpon()
            .appendQueryParameter("client_id", options.clientId)
            .apply { options.appId?.let { appendQueryParameter("app_id", it.toString()) } }
            .build()
        TapTapKit.context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
