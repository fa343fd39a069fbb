/*
 * Stand-in for the TapTap SDK kit's business-log reporter (the SDK core is not served here).
 */
package com.taptap.sdk.kit.internal.openlog

interface ITapOpenlog {
    fun reportBusinessLog(action: String, params: Map<String, String>)
}
