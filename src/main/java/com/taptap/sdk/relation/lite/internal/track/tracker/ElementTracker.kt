/*
 * Reports a single exposure of one View to RelationLiteTracker.view once it becomes truly visible.
 * Callers poll checkVisibilityAndReport() whenever visibility may have changed. Only the first
 * check that finds the view visible sends a report. reset() re-arms it.
 */
package com.taptap.sdk.relation.lite.internal.track.tracker

import android.graphics.Rect
import android.view.View

import com.taptap.sdk.relation.lite.internal.RelationLiteTracker

internal class ElementTracker(
    private val element: View,
    private val page: String,
    private val objType: String = "",
    private val ctxMap: Map<String, String> = LinkedHashMap(),
    private val extraMap: Map<String, String> = LinkedHashMap(),
) {
  /**
   * Once this is true, every check returns false without testing visibility until reset() runs.
   */
  private var hasReportedExposure = false
  /**
   * This holds the visibility seen at the last report, so a report fires only on a change from not
   * visible to visible.
   */
  private var isViewVisible = false

  // 检查元素是否可见
  private fun isElementVisible(): Boolean {
    // 检查 View 是否 attached
    if (!element.isAttachedToWindow || !element.isShown) return false

    // 检查 View 是否在屏幕上可见
    val visibleRect = Rect()
    // getGlobalVisibleRect returns false when no part of the view is on screen, for example when
    // it is scrolled fully out of its parent.
    if (!element.getGlobalVisibleRect(visibleRect)) {
      return false
    }

    // 检查 View 是否有实际尺寸
    if (element.width * element.height <= 0) {
      return false
    }

    return true
  }

  private fun reportElementExposure() {
    hasReportedExposure = true
    RelationLiteTracker.view(page, objType, ctxMap.toMutableMap(), extraMap.toMutableMap())
  }

  fun checkVisibilityAndReport(): Boolean {
    // 如果已经上报过，不再重复上报
    if (hasReportedExposure) return false

    val isVisible = isElementVisible()

    // 当元素从不可见变为可见时才触发上报
    if (isVisible && !isViewVisible) {
      isViewVisible = true
      reportElementExposure()
      return true
    } else if (!isVisible && isViewVisible) {
      isViewVisible = false
    }

    return false
  }

  /**
   * Clears both flags, so the next check that finds the view visible reports again.
   */
  fun reset() {
    hasReportedExposure = false
    isViewVisible = false
  }
}
