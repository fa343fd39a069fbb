/*
 * Stand-in for the TapTap SDK kit's app-wide helpers (the SDK core is not served here): they use
 * the context and options that the SDK start keeps in TapTapKit.
 */
package com.taptap.sdk.kit.internal.extensions

import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.kit.internal.TapTapKit
import java.util.UUID
import kotlin.math.roundToInt

/** Shows a short toast, from any thread. */
fun showToast(msg: String?) {
    if (msg.isNullOrEmpty()) return
    val show = { Toast.makeText(TapTapKit.context, msg, Toast.LENGTH_SHORT).show() }
    if (Looper.myLooper() == Looper.getMainLooper()) show() else Handler(Looper.getMainLooper()).post(show)
}

fun isLandscape(): Boolean =
    TapTapKit.context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

/** dp to pixels. */
fun Float.toPx(): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, Resources.getSystem().displayMetrics).roundToInt()

/** dp to pixels. */
@JvmName("dpToPx")
fun toPx(dp: Float): Int = dp.toPx()

fun generateSessionId(): String = UUID.randomUUID().toString()

fun getColorRes(@ColorRes id: Int): Int = ContextCompat.getColor(TapTapKit.context, id)

/** "dark" or "light", after the app's night mode. */
fun getThemeText(): String =
    if (TapTapKit.context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK ==
        Configuration.UI_MODE_NIGHT_YES
    ) "dark" else "light"

/** The TapTap app's package for the SDK's region. */
private fun tapPackage(): String =
    if (TapTapKit.sdkOptions.region == RegionType.GLOBAL) "com.taptap.global" else "com.taptap"

val isTapInstalled: Boolean
    get() = getTapVersionCode() >= 0

/** The installed TapTap app's version code, or -1 when it is not installed. */
fun getTapVersionCode(): Int = try {
    val info = TapTapKit.context.packageManager.getPackageInfo(tapPackage(), 0)
    if (Build.VERSION.SDK_INT >= 28) info.longVersionCode.toInt() else @Suppress("DEPRECATION") info.versionCode
} catch (e: Exception) {
    -1
}

/** The root of TapTap's services from the start options, without a trailing slash. */
fun getBaseUrl(): String = TapTapKit.sdkOptions.baseUrl.trimEnd('/')
