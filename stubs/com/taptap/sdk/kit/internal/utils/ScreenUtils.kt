/*
 * Stand-in for the TapTap SDK kit's screen helpers (the SDK core is not served here).
 */
package com.taptap.sdk.kit.internal.utils

import android.content.Context
import android.content.res.Resources

/** dp to pixels. */
val Int.dp: Float
    get() = this * Resources.getSystem().displayMetrics.density

fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
