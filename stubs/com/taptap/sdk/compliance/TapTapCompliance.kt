/*
 * Stand-in for TapTap's compliance (age check) SDK, which can't be had here: startup asks the player
 * in a plain dialog whether they are an adult, and reports 500 (passed) or 1100 (a minor, refused)
 * to every registered callback.
 */
package com.taptap.sdk.compliance

import android.app.Activity
import android.app.AlertDialog

object TapTapCompliance {
    const val CODE_PASSED = 500
    const val CODE_MINOR = 1100

    private val callbacks = mutableListOf<TapTapComplianceCallback>()

    @JvmStatic
    fun registerComplianceCallback(callback: TapTapComplianceCallback) {
        synchronized(callbacks) { callbacks.add(callback) }
    }

    @JvmStatic
    fun startup(activity: Activity, userIdentifier: String) {
        activity.runOnUiThread {
            AlertDialog.Builder(activity)
                .setTitle("TapTap 实名认证")
                .setMessage("您是否已年满 18 周岁？")
                .setCancelable(false)
                .setPositiveButton("是") { _, _ -> report(CODE_PASSED) }
                .setNegativeButton("否") { _, _ -> report(CODE_MINOR) }
                .show()
        }
    }

    private fun report(code: Int) {
        synchronized(callbacks) { callbacks.toList() }.forEach { it.onComplianceResult(code, null) }
    }
}
