/*
 * Stand-in for the OpenImage image viewer library (not served): told whether a permission asked
 * for was granted.
 */
package com.flyjingfish.openimagelib.listener

fun interface OnRequestPermissionListener {
    fun onCall(isGranted: Boolean)
}
