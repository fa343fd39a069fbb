/*
 * Binds a RecyclerView to a new MultiType adapter and later replaces that adapter's whole item
 * list; update acts only when the view's adapter is a MultiTypeAdapter, as bind sets up.
 */
package com.taptap.sdk.components.androidx.recyclerview

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter

/**
 * Extensions binding a RecyclerView to a MultiType adapter.
 */
object RecyclerViewExtension {
  fun RecyclerView.bind(layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(this.context)): MultiTypeAdapter {
    val adapter = MultiTypeAdapter()
    this.layoutManager = layoutManager
    this.adapter = adapter
    return adapter
  }

  fun RecyclerView.update(newItems: List<Any>) {
    val adapter = adapter
    if (adapter !is MultiTypeAdapter) return
    adapter.items = newItems
    // Every row is redrawn, because no difference between the old and new lists is worked out.
    adapter.notifyDataSetChanged()
  }
}
