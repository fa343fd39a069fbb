/*
 * A RecyclerView adapter over self-describing rows: each item is a ListItem that names its layout
 * (also its view type) and binds the inflated view. into attaches it to a RecyclerView as a
 * vertical list.
 */
package com.taptap.sdk.components.androidx.adapter.core

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** A row of a ListAdapter. */
interface ListItem {
    val layoutId: Int

    fun bind(view: View)
}

class ListAdapter : RecyclerView.Adapter<ListAdapter.Holder>() {
    var items: List<Any> = emptyList()

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = (items[position] as ListItem).layoutId

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        (items[position] as ListItem).bind(holder.itemView)
    }
}

fun ListAdapter.into(recyclerView: RecyclerView) {
    recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
    recyclerView.adapter = this
}
