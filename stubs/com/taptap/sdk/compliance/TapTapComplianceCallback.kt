/*
 * Stand-in for TapTap's compliance (age check) SDK, which can't be had here: the listener that
 * TapTapCompliance reports a check's result code to (500 passed, 1100 a minor, refused).
 */
package com.taptap.sdk.compliance

interface TapTapComplianceCallback {
    fun onComplianceResult(code: Int, extra: Map<String, Any>?)
}
