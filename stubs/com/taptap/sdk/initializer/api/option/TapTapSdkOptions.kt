/*
 * Stand-in for the TapTap SDK's start options (the SDK core is not served here). baseUrl is the
 * root of TapTap's services (for a run here, the stand-in service on loopback: TapService.start()).
 */
package com.taptap.sdk.initializer.api.option

import android.content.pm.ActivityInfo
import com.taptap.sdk.initializer.api.model.RegionType
import java.util.Locale

class TapTapSdkOptions @JvmOverloads constructor(
    val clientId: String,
    val clientToken: String,
    val region: RegionType = RegionType.CN,
    val baseUrl: String = "",
    /** The game's app id on TapTap, when it has one. */
    val appId: Int? = null,
    val screenOrientation: Int = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED,
    val preferredLanguage: Locale = Locale.getDefault(),
)
