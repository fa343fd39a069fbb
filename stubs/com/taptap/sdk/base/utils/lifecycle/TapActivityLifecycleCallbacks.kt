/*
 * Stand-in for the TapTap SDK base's app lifecycle listener (the SDK core is not served here).
 */
package com.taptap.sdk.base.utils.lifecycle

import android.content.Context

interface TapActivityLifecycleCallbacks {
    /** The app came to the foreground (its first activity started). */
    fun onForeground(context: Context) {}
}
