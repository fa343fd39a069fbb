/*
 * Measures how long a page is actually visible and emits page_view and pageTime events for it. The
 * page counts as visible only while the lifecycle is resumed, the fragment flag is set and the
 * foreground flag (which starts true) holds. onStateChanged and setFragmentVisible update these
 * flags and call updateTrackingState. On entry it starts timing and emits an exposure; on exit it
 * stops timing and emits the duration. Both events are skipped when page is empty.
 */
package com.taptap.sdk.profile.androidx.internal.track.tracker

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.taptap.sdk.kit.internal.http.TapTime
import com.taptap.sdk.profile.internal.track.event.DefaultTrackEvent

/**
 * 页面浏览埋点跟踪器
 */
internal class PageTracker(
    private val page: String,
    private val ctxMap: Map<String, String> = mutableMapOf()
) : LifecycleEventObserver {
    private var startTimeMillis: Long = 0
    private var isTracking = false
    /**
     * Stays true until the first duration report, so the first exposure and the first pageTime
     * both carry is_resume 0, and every later pair carries 1.
     */
    private var isFirstShown = true
    private var isResumed = false
    private var isFragmentVisible = true
    private var isAppInForeground = true

    /**
     * 上报页面曝光事件
     */
    private fun reportExposure() {
        if (page.isNotEmpty()) {
            DefaultTrackEvent.Builder("page_view")
                .page(page)
                .apply {
                    ctxMap.forEach { (key, value) -> putCtx(key, value) }
                    // 标记是否是首次显示
                    putCtx("is_resume", if (isFirstShown) "0" else "1")
                }.build()
                .submit()
        }
    }

    /**
     * 上报浏览时长事件
     * @param duration 浏览时长（毫秒）
     */
    private fun reportSessionDuration(duration: Long) {
        if (page.isNotEmpty()) {
            DefaultTrackEvent.Builder("pageTime")
                .page(page)
                .apply {
                    ctxMap.forEach { (key, value) -> putCtx(key, value) }
                    putArgs("page_duration", duration.toString())
                    // 标记是否是首次显示
                    putCtx("is_resume", if (isFirstShown) "0" else "1")
                }.build()
                .submit()
        }
    }

    /**
     * 开始跟踪页面浏览时长
     */
    private fun startTracking() {
        isTracking = true
        startTimeMillis = TapTime.currentTimeInMillis

    }

    /**
     * 停止跟踪页面浏览时长并上报
     */
    private fun stopTracking() {
        if (!isTracking)
            return
        isTracking = false
        // Both timestamps come from TapTime; for example, a start of 10000 and a stop of 13500
        // give a page_duration of 3500.
        val duration = TapTime.currentTimeInMillis - startTimeMillis
        reportSessionDuration(duration)
        // Cleared only after the duration report, so that report still sees the first-show value.
        if (isFirstShown) {
            isFirstShown = false
        }
    }

    /**
     * 根据当前状态更新跟踪状态
     */
    private fun updateTrackingState() {
        // 页面可见的条件：页面已resume + Fragment可见 + 应用在前台
        val shouldTrack = isResumed && isFragmentVisible && isAppInForeground
        
        if (shouldTrack && !isTracking) {
            startTracking()
            reportExposure() // 每次开始追踪时都手动上报一次曝光
        } else if (!shouldTrack && isTracking) {
            stopTracking()
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                isResumed = true
                // While the fragment is hidden, only the flag is recorded; a later
                // setFragmentVisible(true) re-evaluates with it.
                if (isFragmentVisible) {
                    updateTrackingState()
                }
            }

            Lifecycle.Event.ON_PAUSE -> {
                isResumed = false
                if (isFragmentVisible) {
                    updateTrackingState()
                }
            }

            Lifecycle.Event.ON_DESTROY -> {
                // A destroy without a prior pause still closes the open session and emits its
                // duration.
                if (isTracking) {
                    stopTracking()
                }
            }

            else -> {}
        }
    }


    /**
     * 重置跟踪器状态
     */
    fun reset() {
        // Only closes an open session; isFirstShown and the visibility flags are kept, so the next
        // start still follows them.
        if (isTracking) {
            stopTracking()
        }
    }

    /**
     * 设置Fragment可见性状态
     * @param visible Fragment是否可见
     */
    fun setFragmentVisible(visible: Boolean) {
        if (isFragmentVisible != visible) {
            isFragmentVisible = visible
            updateTrackingState()
        }
    }

}
