/*
 * The link the REP service gives for an open URL: an app uri for TapTap, the web url otherwise, and
 * the prefix of the ch_src parameter added to the app uri.
 */
package com.taptap.sdk.rep.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class RepResponse(
    @SerialName("uri") val uri: String = "",
    @SerialName("url") val url: String = "",
    @SerialName("ch_src_prefix") val chSrcPrefix: String = "",
)
