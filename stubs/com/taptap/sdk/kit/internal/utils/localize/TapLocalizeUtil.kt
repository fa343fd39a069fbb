/*
 * Stand-in for the TapTap SDK kit's language setting (the SDK core is not served here): the start
 * options' preferred language.
 */
package com.taptap.sdk.kit.internal.utils.localize

import com.taptap.sdk.kit.internal.TapTapKit
import java.util.Locale

object TapLocalizeUtil {
    @JvmStatic
    fun getPreferredLanguage(): Locale = TapTapKit.sdkOptions.preferredLanguage
}
