/*
 * Stand-in for the TapTap SDK kit's server clock (the SDK core is not served here): the device
 * clock, moved by the difference to the Date of the last reply from TapTap's services.
 */
package com.taptap.sdk.kit.internal.http

import java.util.Date

object TapTime {
    @Volatile
    private var offset = 0L

    @JvmStatic
    val currentTimeInMillis: Long
        get() = System.currentTimeMillis() + offset

    internal fun sync(serverDate: Date?) {
        if (serverDate != null) offset = serverDate.time - System.currentTimeMillis()
    }
}
