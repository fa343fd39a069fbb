/*
 * A RecyclerView that asks for more data when scrolled to the end of the list and asks for a
 * refresh when the user drags down while the first item is fully visible. The isLoading and
 * isRefreshing flags stop each request from repeating until the owner calls finishLoadMore or
 * finishRefresh. Both checks cast layoutManager to LinearLayoutManager, so one must be set before
 * scrolling or touching.
 */
package com.taptap.sdk.relation.internal.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class RefreshLoadRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : RecyclerView(context, attrs) {

  var onRefresh: (() -> Unit)? = null
  var onLoadMore: (() -> Unit)? = null
  /**
   * Set only by finishLoadMore; once false, scrolling never requests more data again.
   */
  private var hasMore = true
  private var isLoading = false
  private var isRefreshing = false
  /**
   * Updated only on ACTION_DOWN, so the drag distance is measured from where the touch began, not
   * from the previous move.
   */
  private var lastY = 0f
  private val touchSlop: Int
  private var isRefreshEnable: Boolean = false
  private var isLoadMoreEnable: Boolean = false

  init {
    touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    addOnScrollListener(object : OnScrollListener() {
      override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (!isLoadMoreEnable || !hasMore || isLoading) return
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val visibleCount = layoutManager.childCount
        val totalCount = layoutManager.itemCount
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        // Fires when the last adapter item is on screen, e.g. 10 visible children from position 40
        // of 50 items gives 50 >= 50; onScrolled runs on every scroll step, so the isLoading check
        // above keeps this to one request.
        if ((visibleCount + firstVisibleItemPosition) >= totalCount) {
          triggerLoadMore()
        }
      }
    })
  }

  private fun canPullToRefresh(): Boolean {
    val linearLayoutManager = layoutManager as LinearLayoutManager
    return linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0
  }

  private fun triggerLoadMore() {
    if (isLoading) return
    isLoading = true
    onLoadMore?.invoke()
  }

  private fun triggerRefresh() {
    if (isRefreshing) return
    isRefreshing = true
    onRefresh?.invoke()
  }

  /**
   * Must follow each onLoadMore call, or isLoading stays true and scrolling never triggers another
   * load.
   */
  fun finishLoadMore(hasMore: Boolean) {
    isLoading = false
    this.hasMore = hasMore
  }

  /**
   * Re-arms the pull gesture; until this is called, later drags are handled as ordinary scrolling.
   */
  fun finishRefresh() {
    isRefreshing = false
  }

  override fun onTouchEvent(e: MotionEvent): Boolean {
    when (e.action) {
      MotionEvent.ACTION_DOWN -> {
        lastY = e.y
      }
      MotionEvent.ACTION_MOVE -> {
        // A refresh needs the top item fully visible, refresh enabled, and a downward drag greater
        // than the system touch slop since ACTION_DOWN.
        if (!isRefreshing &&
          canPullToRefresh() &&
          isRefreshEnable &&
          (e.y - lastY) > touchSlop
        ) {
          triggerRefresh()
          // Consuming this move keeps the list from scrolling on the event that started the
          // refresh.
          return true
        }
      }
    }
    return super.onTouchEvent(e)
  }

  /**
   * Both default to false, so a call with no arguments turns pull-to-refresh off.
   */
  fun setActionEnable(isLoadMoreEnable: Boolean = false, isRefreshEnable: Boolean = false) {
    this.isLoadMoreEnable = isLoadMoreEnable
    this.isRefreshEnable = isRefreshEnable
  }
}
