/*
 * Stand-in for the OpenImage image viewer library (not served): names the view id of the image in
 * a list row the viewer was opened from.
 */
package com.flyjingfish.openimagelib.listener

import com.flyjingfish.openimagelib.beans.OpenImageUrl

fun interface SourceImageViewIdGet {
    fun getImageViewId(data: OpenImageUrl, position: Int): Int
}
