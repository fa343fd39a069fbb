/*
 * Tracks when one view becomes visible on screen and marks a single exposure per visibility cycle.
 * checkVisibilityAndReport is meant to be polled (for example from scroll or layout callbacks). It
 * tests visibility through isElementVisible. On the first hidden-to-visible transition it sets the
 * reported flag and submits a "view" event carrying the page, object type and ctx/extra entries.
 * After that, every call returns false until reset clears both flags.
 */
package com.taptap.sdk.profile.androidx.internal.track.tracker

import android.graphics.Rect
import android.view.View
import com.taptap.sdk.profile.internal.track.event.DefaultTrackEvent

/**
 * 元素埋点跟踪器
 */
internal class ElementTracker(
    private val element: View,
    private val page: String,
    private val objType: String = "",
    private val ctxMap: Map<String, String> = mutableMapOf(),
    private val extraMap: Map<String, String> = mutableMapOf()
) {
    /**
     * Once true, checkVisibilityAndReport returns before testing visibility, so isViewVisible
     * keeps whatever value it had at that point.
     */
    private var hasReportedExposure = false
    private var isViewVisible = false

    /**
     * 检查控件是否可见
     * 在多个维度上判断是否可见
     */
    private fun isElementVisible(): Boolean {
        // 1. 检查View是否已附加到窗口
        if (!element.isAttachedToWindow) {
            return false
        }

        // 2. 检查View的可见性状态
        if (!element.isShown) {
            return false
        }

        // 3. 检查View在屏幕上的可见矩形
        val visibleRect = Rect()
        val isVisibleOnScreen = element.getGlobalVisibleRect(visibleRect)
        
        // 4. 检查View的尺寸是否有效（不为零）
        return isVisibleOnScreen && element.width * element.height > 0
    }

    /**
     * 标记已曝光并上报控件曝光事件
     */
    private fun reportElementExposure() {
        hasReportedExposure = true
        DefaultTrackEvent.Builder("view")
            .page(page)
            .objectType(objType)
            .apply {
                ctxMap.forEach { (key, value) -> putCtx(key, value) }
                extraMap.forEach { (key, value) -> putExtras(key, value) }
            }.build()
            .submit()
    }
    
    /**
     * 检查控件可见性，如果可见且未上报过，则上报埋点
     * @return 如果触发了埋点上报返回 true，否则返回 false
     */
    fun checkVisibilityAndReport(): Boolean {
        // 如果已经上报过，直接返回
        if (hasReportedExposure) {
            return false
        }
        
        val currentlyVisible = isElementVisible()
        
        // 如果控件从不可见变为可见，且未上报过，则上报
        if (currentlyVisible && !isViewVisible) {
            isViewVisible = true
            reportElementExposure()
            return true
        } else if (!currentlyVisible && isViewVisible) {
            isViewVisible = false
        }
        
        return false
    }
    
    /**
     * 重置跟踪器状态
     */
    fun reset() {
        hasReportedExposure = false
        isViewVisible = false
    }
}
