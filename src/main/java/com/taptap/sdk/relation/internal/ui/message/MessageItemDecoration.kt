/*
 * Adds spacing around each RecyclerView item: 12 (via toPx) below, left and right, and none above,
 * so consecutive items are separated by a single gap.
 */
package com.taptap.sdk.relation.internal.ui.message

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.taptap.sdk.kit.internal.extensions.toPx

class MessageItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        outRect.bottom = 12f.toPx()
        outRect.left = 12f.toPx()
        outRect.right = 12f.toPx()
    }
}
