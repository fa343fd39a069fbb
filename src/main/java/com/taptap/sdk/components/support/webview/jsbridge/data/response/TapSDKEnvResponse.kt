/*
 * The device, SDK and display environment returned to the page.
 */
package com.taptap.sdk.components.support.webview.jsbridge.data.response

import kotlinx.serialization.Serializable

@Serializable
data class TapSDKEnvResponse(
    val manufacturer: String,
    val model: String,
    val androidVersion: String,
    val androidSDVersion: Int,
    val sdkVersion: String,
    val language: String,
    val locale: String,
    val theme: String,
    val screenOrientation: Int,
    val isSharingEnabled: Boolean
)
