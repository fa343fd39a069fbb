/*
 * Stand-in for the TapTap SDK common module's colour helpers (the SDK core is not served here).
 */
package com.taptap.sdk.common.utils

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.ImageView

object ColorUtils {
    /** A colour written as hex, with or without "#" (e.g. "FF3366"). */
    @JvmStatic
    fun parseColor(color: String): Int = Color.parseColor(if (color.startsWith("#")) color else "#$color")
}

/** Lays a gradient over the image, clear at the top and color at the bottom. */
fun ImageView.addGradientOverlay(color: Int) {
    foreground = GradientDrawable(
        GradientDrawable.Orientation.TOP_BOTTOM,
        intArrayOf(Color.TRANSPARENT, color),
    )
}
