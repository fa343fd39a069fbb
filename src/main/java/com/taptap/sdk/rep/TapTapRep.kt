/*
 * Public entry point that opens a REP URL. If TapSdkChecker reports the SDK as uninitialized, it
 * returns without ever calling the callback.
 */
package com.taptap.sdk.rep

import com.taptap.sdk.initializer.api.check.TapSdkChecker
import com.taptap.sdk.rep.internal.TapRepInternal
import com.taptap.sdk.rep.internal.TapRepResultCallback

object TapTapRep {

    @JvmStatic
    fun open(openUrl: String, callback: TapRepResultCallback) {
        if (!TapSdkChecker.checkInitialize()) {
            return
        }
        TapRepInternal.open(openUrl, callback)
    }
}
