/*
 * Stand-in for the OpenImage image viewer library (not served): lets the app check and ask for the
 * storage permission the viewer's download needs.
 */
package com.flyjingfish.openimagelib.listener

import com.flyjingfish.openimagelib.OpenImageActivity

interface OnPermissionsInterceptListener {
    fun hasPermissions(activity: OpenImageActivity?, permissions: Array<out String>): Boolean

    fun requestPermission(
        activity: OpenImageActivity?,
        permissions: Array<out String>,
        listener: OnRequestPermissionListener,
    )
}
