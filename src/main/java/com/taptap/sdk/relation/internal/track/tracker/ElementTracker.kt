/*
 * Reports a single view exposure for a View once it is actually visible on screen. Callers poll
 * checkVisibilityAndReport, which compares current visibility with the last observed state and
 * fires RelationTracker.view only on the hidden-to-visible edge. After one report, further checks
 * do nothing until reset clears both flags.
 */
package com.taptap.sdk.relation.internal.track.tracker

import android.graphics.Rect
import android.view.View
import com.taptap.sdk.relation.internal.RelationTracker

internal class ElementTracker(
    private val element: View,
    private val page: String,
    private val objType: String = "",
    private val ctxMap: Map<String, String> = mutableMapOf(),
    private val extraMap: Map<String, String> = mutableMapOf()
) {

    /**
     * Once true, checkVisibilityAndReport returns early, so at most one exposure is sent per
     * reset.
     */
    private var hasReportedExposure: Boolean = false
    private var isViewVisible: Boolean = false

    private fun isElementVisible(): Boolean {
        if (!element.isAttachedToWindow || !element.isShown) {
            return false
        }
        val bounds = Rect()
        if (!element.getGlobalVisibleRect(bounds)) {
            return false
        }
        // A view laid out with zero width or height counts as invisible even when attached, shown
        // and inside the window.
        return element.width * element.height > 0
    }

    private fun reportElementExposure() {
        hasReportedExposure = true
        RelationTracker.view(
            page = page,
            objectType = objType,
            ctxMap = ctxMap.toMutableMap(),
            extraMap = extraMap
        )
    }

    /**
     * 检查可见性并报告曝光
     * @return 如果本次调用报告了曝光，返回 true
     */
    fun checkVisibilityAndReport(): Boolean {
        if (hasReportedExposure) {
            return false
        }

        val currentlyVisible = isElementVisible()
        when {
            currentlyVisible && !isViewVisible -> {
                isViewVisible = true
                reportElementExposure()
                return true
            }

            !currentlyVisible && isViewVisible -> {
                isViewVisible = false
            }
        }
        return false
    }

    /**
     * 重置追踪器以允许再次报告曝光
     */
    fun reset() {
        hasReportedExposure = false
        isViewVisible = false
    }
}
