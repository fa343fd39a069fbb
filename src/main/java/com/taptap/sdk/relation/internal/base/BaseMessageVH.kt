/*
 * Base view holder for message rows: subclasses must bind a MessageItem at a position. A tap on the
 * row reports its position and view unless a subclass overrides the click hook; the long-press
 * hook does nothing unless overridden.
 */
package com.taptap.sdk.relation.internal.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.relation.internal.model.MessageItem

abstract class BaseMessageVH(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bindData(item: MessageItem, position: Int)
    open fun bindLongClickListener(func: (Int?, View) -> Unit) = Unit
    open fun bindMessageClickListener(func: (Int?, View) -> Unit) = itemView.setOnClickListener { func(bindingAdapterPosition, it) }
}
