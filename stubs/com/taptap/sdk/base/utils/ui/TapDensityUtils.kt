/*
 * Stand-in for the TapTap SDK base's density helper (the SDK core is not served here).
 */
package com.taptap.sdk.base.utils.ui

import android.content.res.Resources
import kotlin.math.roundToInt

object TapDensityUtils {
    /** dp to pixels. */
    @JvmStatic
    fun getDip(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()
}
