/*
 * Stand-in for the TapTap SDK kit's locale helper (the SDK core is not served here).
 */
package com.taptap.sdk.kit.internal.utils

import android.content.res.Resources
import java.util.Locale

object CommonUtils {
    /** The device's current locale. */
    @JvmStatic
    fun getCurrentLocale(): Locale =
        Resources.getSystem().configuration.locales.takeIf { !it.isEmpty }?.get(0) ?: Locale.getDefault()
}
