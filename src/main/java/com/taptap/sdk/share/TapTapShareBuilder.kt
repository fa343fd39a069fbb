/*
 * What TapTapShare hands to TapTap: the params text, the images, and the page opened instead when
 * TapTap cannot take the share.
 */
package com.taptap.sdk.share

import android.net.Uri

class TapTapShareBuilder(
    val failUrl: String? = null,
    private val tapParams: String = "",
    private val imageUris: ArrayList<Uri>? = null,
) {
    fun getTapParamsString(): String = tapParams

    fun getImageUris(): ArrayList<Uri>? = imageUris
}
