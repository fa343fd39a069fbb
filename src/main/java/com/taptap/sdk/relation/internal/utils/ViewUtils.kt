/*
 * Enlarges a view's touchable area by installing a TouchDelegate on its parent, which widens the
 * view's hit rectangle by the given pixel amounts on each side.
 */
package com.taptap.sdk.relation.internal.utils

import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup

object ViewUtils {

    fun expandTouchArea(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        val parent = view.parent as? ViewGroup
        // The work is posted to the parent so that getHitRect reads the view's bounds later rather
        // than at once. A view without a ViewGroup parent is left unchanged.
        parent?.post {
            val rect = Rect()
            view.getHitRect(rect)

            rect.left -= left
            rect.top -= top
            rect.right += right
            rect.bottom += bottom

            val touchDelegate = TouchDelegate(rect, view)
            val parentView = view.parent as? View
            // A parent holds a single delegate, so calling this for a sibling replaces the earlier
            // expansion.
            parentView?.touchDelegate = touchDelegate
        }
    }
}
