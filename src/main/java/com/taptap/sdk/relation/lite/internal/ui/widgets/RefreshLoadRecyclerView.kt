/*
 * Adds pull-down refresh and load-more at the bottom to a RecyclerView, reporting both through the
 * onRefresh and onLoadMore lambdas. Each action sets a busy flag when it fires and stays disarmed
 * until the owner calls finishRefresh or finishLoadMore. Neither action fires until
 * setActionEnable turns it on. The layout manager must be a LinearLayoutManager, since both checks
 * cast to it.
 */
package com.taptap.sdk.relation.lite.internal.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class RefreshLoadRecyclerView @JvmOverloads constructor(context: Context,
    attributeSet: AttributeSet? = null
): RecyclerView(context, attributeSet) {

  var onLoadMore: (() -> Unit)? = null

  var onRefresh: (() -> Unit)? = null

  private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

  private var lastY = 0f

  private var isLoadMoreEnable = false

  private var isRefreshEnable = false

  private var isLoading = false

  private var isRefreshing = false

  private var hasMore = true

  init {
    addOnScrollListener(object : RecyclerView.OnScrollListener() {
      override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (hasMore && !isLoading) {
          val manager = (layoutManager as LinearLayoutManager)
          // childCount plus the first visible position reaches itemCount when the last item is on
          // screen: with 20 items, 6 visible from position 14 gives 20 and triggers loading.
          val lastItem = manager.childCount + manager.findFirstVisibleItemPosition()
          val itemCount = manager.itemCount
          if (lastItem >= itemCount) {
            triggerLoadMore()
          }
        }
      }
    })
  }

  private fun canPullToRefresh(): Boolean {
    return (layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition() == 0
  }

  private fun triggerLoadMore() {
    if (!isLoading && isLoadMoreEnable) {
      isLoading = true
      onLoadMore?.invoke()
    }
  }

  private fun triggerRefresh() {
    if (!isRefreshing) {
      isRefreshing = true
      onRefresh?.invoke()
    }
  }

  fun finishLoadMore(hasMore: Boolean) {
    isLoading = false
    this.hasMore = hasMore
  }

  fun finishRefresh() {
    isRefreshing = false
  }

  fun setActionEnable(isLoadMoreEnable: Boolean = false, isRefreshEnable: Boolean = false) {
    this.isLoadMoreEnable = isLoadMoreEnable
    this.isRefreshEnable = isRefreshEnable
  }

  override fun onTouchEvent(e: MotionEvent): Boolean {
    when (e.action) {
      MotionEvent.ACTION_DOWN -> {
        lastY = e.y
      }
      MotionEvent.ACTION_MOVE -> {
        if (!isRefreshing && canPullToRefresh() && isRefreshEnable) {
          // Measured from the ACTION_DOWN point rather than the previous move, so one downward
          // drag longer than touchSlop fires once, and the event is consumed instead of scrolling.
          if (e.y - lastY > touchSlop) {
            triggerRefresh()
            return true
          }
        }
      }
    }
    return super.onTouchEvent(e)
  }
}
