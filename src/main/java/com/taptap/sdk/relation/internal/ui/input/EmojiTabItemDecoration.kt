/*
 * Spaces the tab strip by giving each tab after the first a left offset of 24 converted with toPx.
 * The first tab stays flush with the strip's start edge.
 */
package com.taptap.sdk.relation.internal.ui.input

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.kit.internal.extensions.toPx

internal class EmojiTabItemDecoration: RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)
        if (position == 0) {
            outRect.left = 0
        } else {
            outRect.left = 24f.toPx()
        }
    }
}
