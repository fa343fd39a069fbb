/*
 * A RecyclerView adapter base that reports each item's exposure only once. A check runs one second
 * after a resume, a data change or a forward scroll. For every visible holder whose view shows on
 * screen, trackItemExposure is called and the item is added to exposedItems. The record is cleared
 * on pause, on detach and by resetExposures, so an item can be reported again later. Lifecycle
 * events come from the fragment if one was given; otherwise they come from the context when it is
 * a LifecycleOwner.
 */
package com.taptap.sdk.relation.internal.base

import android.graphics.Rect
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.relation.internal.extensions.runOnMainWithDelay
import kotlinx.coroutines.Job

abstract class BaseAdapter<DATA, VH : RecyclerView.ViewHolder>(
    private val fragment: Fragment? = null
) : RecyclerView.Adapter<VH>() {

    var bindingRecyclerView: RecyclerView? = null
        protected set

    val dataSet = mutableListOf<DATA>()
    /**
     * Membership uses equals, so two equal items in the list are reported only once.
     */
    private val exposedItems = mutableListOf<DATA>()

    private var pendingScrollListenerRegistration: Runnable? = null

    private val lifecycleObserver = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                checkVisibleItemsExposure()
            }
            Lifecycle.Event.ON_PAUSE -> {
                resetExposures()
            }
            else -> {
                // 忽略其他生命周期事件
            }
        }
    }

    private val dataSetObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            checkVisibleItemsExposure()
        }
    }

    protected abstract fun trackItemExposure(position: Int, data: DATA)

    fun checkItemExposure(holder: RecyclerView.ViewHolder) {
        val position = holder.bindingAdapterPosition
        // A holder not yet bound or with pending adapter updates has no position, so it is
        // skipped.
        if (position == RecyclerView.NO_POSITION) return
        val item = dataSet[position]
        if (exposedItems.contains(item)) return
        
        val itemView = holder.itemView
        // Returns false only when the view is fully off screen, so even a partly visible row
        // counts as exposed.
        if (itemView.getGlobalVisibleRect(Rect())) {
            trackItemExposure(position, item)
            exposedItems.add(item)
        }
    }

    fun checkVisibleItemsExposure(): Job {
        // The one-second delay lets layout settle before visible positions are read. The returned
        // Job lets callers cancel a pending check. Non-linear layout managers skip the check.
        return runOnMainWithDelay(1000) {
            val layoutManager = bindingRecyclerView?.layoutManager as? LinearLayoutManager ?: return@runOnMainWithDelay
            val first = layoutManager.findFirstVisibleItemPosition()
            val last = layoutManager.findLastVisibleItemPosition()
            
            // With first = 2 and last = 5, positions 2 through 5 are checked. An empty list gives
            // -1..-1, where findViewByPosition returns null and nothing is tracked.
            for (position in first..last) {
                layoutManager.findViewByPosition(position)?.let { view ->
                    bindingRecyclerView?.getChildViewHolder(view)?.let { holder ->
                        checkItemExposure(holder)
                    }
                }
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        bindingRecyclerView = recyclerView
        
        // 添加滚动监听器来处理可见项目
        val registration = Runnable {
            // Registered one second after attach. Only positive dx or dy, meaning scrolling toward
            // later items, starts a check, so scrolling back never does.
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    if (dx > 0 || dy > 0) {
                        checkVisibleItemsExposure()
                    }
                }
            })
        }
        pendingScrollListenerRegistration = registration
        recyclerView.postDelayed(registration, 1000)
        
        // 注册生命周期观察器
        fragment?.lifecycle?.addObserver(lifecycleObserver) ?: recyclerView.context.let { context ->
            if (context is LifecycleOwner) {
                context.lifecycle.addObserver(lifecycleObserver)
            }
        }
        // onChanged fires on notifyDataSetChanged, as called by setData, and schedules a new
        // exposure check.
        registerAdapterDataObserver(dataSetObserver)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        unregisterAdapterDataObserver(dataSetObserver)
        pendingScrollListenerRegistration?.let { recyclerView.removeCallbacks(it) }
        pendingScrollListenerRegistration = null
        // This removes every scroll listener on the RecyclerView, not only the one added in
        // onAttachedToRecyclerView.
        recyclerView.clearOnScrollListeners()
        exposedItems.clear()
        fragment?.lifecycle?.removeObserver(lifecycleObserver) ?: (recyclerView.context as? LifecycleOwner)?.lifecycle?.removeObserver(lifecycleObserver)
    }

    fun resetExposures() {
        exposedItems.clear()
    }

    /**
     * Replaces the whole list; exposedItems is kept, so new items equal to ones already reported
     * stay unreported until the next reset.
     */
    open fun setData(list: List<DATA>) {
        dataSet.clear()
        dataSet.addAll(list)
        notifyDataSetChanged()
    }
}
