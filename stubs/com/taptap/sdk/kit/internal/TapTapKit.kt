/*
 * Stand-in for the TapTap SDK kit's shared state (the SDK core is not served here): the
 * application context and the start options, set when the SDK starts (TapSdkLauncher.start).
 */
package com.taptap.sdk.kit.internal

import android.content.Context
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions

object TapTapKit {
    @JvmStatic
    lateinit var context: Context
        internal set

    @JvmStatic
    lateinit var sdkOptions: TapTapSdkOptions
        internal set

    /** This build talks to the production services only. */
    @JvmStatic
    fun isRND(): Boolean = false
}
