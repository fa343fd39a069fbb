/*
 * Stand-in for the TapTap SDK kit's client description (the SDK core is not served here): the
 * SDK, the Android version, the device and the language, sent as a user agent.
 */
package com.taptap.sdk.kit.internal.utils

import android.os.Build
import com.taptap.sdk.kit.internal.utils.localize.TapLocalizeUtil

object PlatformXUA {
    @JvmStatic
    fun getTrackUA(): String =
        "TapSDK-Android (Android ${Build.VERSION.RELEASE}; ${Build.MANUFACTURER} ${Build.MODEL}; " +
            "${TapLocalizeUtil.getPreferredLanguage().toLanguageTag()})"
}
