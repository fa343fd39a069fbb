/*
 * Turns a selected LocalMedia into a path string. It returns availablePath unchanged, or an empty
 * string when that is null, and resolves it to a file path through PictureFileUtils when it is a
 * content URI.
 */
package com.taptap.sdk.relation.internal.utils

import android.content.Context
import android.net.Uri
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.PictureFileUtils

object MediaLocalUtils {
    fun getPathFromLocalMedia(context: Context, localMedia: LocalMedia): String {
        // 获取选择器的本地地址
        // get the local address of the selector
        var path: String = localMedia.availablePath ?: ""
        // Only content-scheme paths are rewritten; plain file paths pass through as they are.
        if (PictureMimeType.isContent(path)) {
            path = PictureFileUtils.getPath(context, Uri.parse(path))
        }
        return path
    }
}
