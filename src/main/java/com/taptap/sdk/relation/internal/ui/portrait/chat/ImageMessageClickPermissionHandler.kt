/*
 * Routes the image viewer's permission checks and requests to PermissionUtils' storage-permission
 * helpers, whatever permission names the viewer passes.
 */
package com.taptap.sdk.relation.internal.ui.portrait.chat

import com.flyjingfish.openimagelib.OpenImageActivity
import com.taptap.sdk.relation.internal.utils.PermissionUtils
import com.flyjingfish.openimagelib.listener.OnPermissionsInterceptListener
import com.flyjingfish.openimagelib.listener.OnRequestPermissionListener

internal class ImageMessageClickPermissionHandler : OnPermissionsInterceptListener {
    override fun hasPermissions(activity: OpenImageActivity?, permission: Array<out String>): Boolean {
        // A null activity counts as lacking permission, so the check returns false.
        return activity?.let {
            PermissionUtils.hasStoragePermission(it)
        } ?: false
    }

    override fun requestPermission(
        activity: OpenImageActivity?,
        permission: Array<out String>,
        permissionRequest: OnRequestPermissionListener
    ) {
        // The viewer hears the answer in its permission result. With a null activity no request
        // is made, and the viewer is told that it is refused.
        activity?.let {
            PermissionUtils.requestStoragePermission(it)
        } ?: permissionRequest.onCall(false)
    }
}

internal fun permissionsInterceptListener(): OnPermissionsInterceptListener = ImageMessageClickPermissionHandler()
