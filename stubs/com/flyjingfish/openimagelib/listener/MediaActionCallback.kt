/*
 * Stand-in for the OpenImage image viewer library (not served): told when the viewer opens and when
 * its download button is tapped.
 */
package com.flyjingfish.openimagelib.listener

interface MediaActionCallback {
    fun onImageOpen()

    fun onDownloadButtonClick()
}
