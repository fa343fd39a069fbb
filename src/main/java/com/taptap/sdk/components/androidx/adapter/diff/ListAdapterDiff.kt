/*
 * Replaces a ListAdapter's items and tells the list only what changed: rows of the same class are
 * the same row, and equal rows need no rebind.
 */
package com.taptap.sdk.components.androidx.adapter.diff

import androidx.recyclerview.widget.DiffUtil
import com.taptap.sdk.components.androidx.adapter.core.ListAdapter

fun ListAdapter.calculateDiff(newItems: List<Any>) {
    val oldItems = items
    val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
        override fun getOldListSize() = oldItems.size

        override fun getNewListSize() = newItems.size

        override fun areItemsTheSame(oldPosition: Int, newPosition: Int) =
            oldItems[oldPosition].javaClass == newItems[newPosition].javaClass

        override fun areContentsTheSame(oldPosition: Int, newPosition: Int) =
            oldItems[oldPosition] == newItems[newPosition]
    })
    items = newItems
    result.dispatchUpdatesTo(this)
}
