/*
 * Spaces the action tiles horizontally by giving every item except adapter position 0 a left
 * offset of 32 converted by toPx, so the first tile sits flush with the row's start.
 */
package com.taptap.sdk.relation.internal.ui.input

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.kit.internal.extensions.toPx

internal class MoreActionItemDecoration : RecyclerView.ItemDecoration() {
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
			outRect.left = 32f.toPx()
		}
	}
}
