/*
 * The shared SDK parameters returned to the page.
 */
package com.taptap.sdk.components.support.webview.jsbridge.data.response

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization encodes it under the property names as written; since no field has a
 * default, decoding needs every field, and only accessToken may be null.
 */
@Serializable
data class CommonResponse(
    val xua: String,
    val version: String,
    val platform: String,
    val deviceId: String,
    val platformVersion: String,
    val sdkId: String,
    val clientId: String,
    val clientToken: String,
    val accessToken: String?
)
