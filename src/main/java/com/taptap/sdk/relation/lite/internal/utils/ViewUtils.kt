/*
 * Enlarges a view's touchable area by installing a TouchDelegate on its parent, using the view's
 * hit rectangle widened by the given amounts. The work is posted to the parent so that the hit
 * rectangle is read after layout.
 */
package com.taptap.sdk.relation.lite.internal.utils

import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup

object ViewUtils {
    fun View.expandTouchArea(
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
    ) {
        // A view whose parent is not a ViewGroup is left unchanged.
        val parentView = parent as? ViewGroup ?: return
        parentView.post {
            val rect = Rect()
            getHitRect(rect)

            // 扩展四个方向的触摸区域
            rect.left -= left
            rect.top -= top
            rect.right += right
            rect.bottom += bottom

            // A parent holds only one touchDelegate, so calling this for a second child replaces
            // the first child's delegate.
            val touchDelegate = TouchDelegate(rect, this)
            (parent as? View)?.touchDelegate = touchDelegate
        }
    }
}
