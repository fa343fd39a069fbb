/*
 * Stand-in for the OpenImage image viewer library (not served): how the viewer's download button
 * looks, its image and its place on the screen.
 */
package com.flyjingfish.openimagelib.beans

import android.widget.FrameLayout

class DownloadParams {
    var downloadSrc: Int = 0
        private set

    var downloadLayoutParams: FrameLayout.LayoutParams? = null
        private set

    fun setDownloadSrc(src: Int): DownloadParams = apply { downloadSrc = src }

    fun setDownloadLayoutParams(params: FrameLayout.LayoutParams): DownloadParams =
        apply { downloadLayoutParams = params }
}
