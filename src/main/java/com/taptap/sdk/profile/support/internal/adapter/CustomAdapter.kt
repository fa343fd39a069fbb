/*
 * Base RecyclerView adapter that holds profile items and reports each one's exposure once. setData
 * replaces the list and signals a full change. While the adapter is attached, a registered
 * observer turns that change into an exposure pass, which calls onExposure on every item not yet
 * recorded. Subclasses supply view types, holder creation and binding.
 */
package com.taptap.sdk.profile.support.internal.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.profile.support.internal.adapter.items.UserProfileItem

internal abstract class CustomAdapter<DATA : UserProfileItem, VH : CustomViewHolder> :
    RecyclerView.Adapter<VH>() {

  private var bindingRecyclerView: RecyclerView? = null

  protected val dataList = mutableListOf<DATA>()
  private val exposedList = mutableListOf<DATA>()

  private val dataSetObserver =
      object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
          exposure()
        }
      }

  /**
   * Membership is decided by equality, so equal items are exposed only once until resetExposure
   * clears the record.
   */
  fun exposure() {
    dataList.forEach {
      if (!exposedList.contains(it)) {
        it.onExposure()
        exposedList.add(it)
      }
    }
  }

  abstract override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH

  abstract override fun onBindViewHolder(holder: VH, position: Int)

  abstract override fun getItemViewType(position: Int): Int

  override fun getItemCount(): Int {
    return dataList.size
  }

  /**
   * The observer is registered only while the adapter is attached, so calling setData before
   * attachment triggers no exposure.
   */
  override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
    bindingRecyclerView = recyclerView
    registerAdapterDataObserver(dataSetObserver)
  }

  override fun onDetachedFromRecyclerView(view: RecyclerView) {
    bindingRecyclerView = null
    unregisterAdapterDataObserver(dataSetObserver)
  }

  fun resetExposure() {
    exposedList.clear()
  }

  fun setData(data: List<DATA>) {
    dataList.clear()
    dataList.addAll(data)
    notifyDataSetChanged()
  }
}
