/*
 * Stand-in for the OpenImage image viewer library (io.github.FlyJingFish.OpenImage, not served):
 * an item the viewer can show, by its urls and media type.
 */
package com.flyjingfish.openimagelib.beans

import com.flyjingfish.openimagelib.enums.MediaType

interface OpenImageUrl {
    fun getImageUrl(): String

    fun getVideoUrl(): String

    fun getCoverImageUrl(): String

    fun getType(): MediaType
}
