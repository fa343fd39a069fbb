/*
 * Tracks how long a fragment page is seen and when it is shown. onViewCreated sends a page_view
 * event. Resume, pause and hide changes all go through one visibility check, which starts a timer
 * when the page becomes visible. It sends a pageTime event with the elapsed milliseconds when the
 * page stops being visible or its view is destroyed. Sending pageTime clears the exposure flag, so
 * the next visible period can send page_view again. Both events are skipped when trackPage is
 * empty, and both carry every trackCtxMap entry plus an is_resume flag.
 */
package com.taptap.sdk.profile.support.internal.base

import android.app.Fragment
import android.os.Bundle
import android.util.Log
import android.view.View
import com.taptap.sdk.profile.internal.track.event.DefaultTrackEvent

/**
 * Fragment 基类，封装页面曝光埋点和页面停留时长上报。
 *
 * <p>子类通过 [trackPage] 指定页面标识，页面曝光时上报 page_view，页面不可见或视图销毁时上报停留时长。</p>
 */
internal abstract class BaseProfileFragment : Fragment() {

    companion object {
        private const val TAG = "BaseProfileFragment"
    }

    /** 页面埋点标识 */
    abstract val trackPage: String

    /** 是否已上报曝光 */
    private var hasExposed = false

    /** 页面可见状态 */
    var isPageVisible = false
        private set

    /** 页面进入可见状态的时间戳（毫秒） */
    private var pageStartTime = 0L

    /** 页面埋点上下文参数 */
    protected val trackCtxMap: MutableMap<String, String> = mutableMapOf()

    /** fragment首次显示 */
    private var isFirstShown = true

    /** 当前可见周期内是否已上报曝光 */
    val isPageExposed: Boolean
        get() = hasExposed

    /**
     * 上报页面曝光，每个可见周期只上报一次
     */
    private fun recordPageExposure() {
        // The guard stops a second page_view when onViewCreated and a later visibility change both
        // call this within one visible period.
        if (hasExposed) return
        hasExposed = true
        if (trackPage.isNotEmpty()) {
            DefaultTrackEvent.Builder("page_view")
                .page(trackPage)
                .apply {
                    trackCtxMap.forEach { (key, value) ->
                        putCtx(key, value)
                    }
                    // is_resume stays "0" until the page has first turned invisible, because
                    // isFirstShown is cleared only in that branch of updateVisibilityState.
                    putCtx("is_resume", if (isFirstShown) "0" else "1")
                }
                .build()
                .submit()
        }

        onPageExposure()
    }

    /**
     * 页面可见 → 记录开始时间
     * 页面不可见 → 上报停留时长
     * 曝光之后再次打开页面，重置记录
     */
    private fun updateVisibilityState() {
        // Visible means resumed and not hidden, so a resumed fragment hidden by a transaction
        // counts as invisible.
        val isNowVisible = isResumed && !isHidden
        // Only a change of state acts, so a repeated call with the same state neither restarts the
        // timer nor reports twice.
        if (isPageVisible == isNowVisible) return

        isPageVisible = isNowVisible
        if (isNowVisible) {
            startBrowsingTime()
            // On first show, exposure is left to onViewCreated, which runs before onResume.
            if (!isFirstShown) {
                // 已经创建过的情况下再次resume，需要重新记录曝光
                // 第一次create时不进行曝光，交给 onViewCreated 时统一处理，避免多次曝光
                recordPageExposure()
            }
        } else {
            reportBrowsingDuration()
            // This is cleared after the report, so the first visible period's pageTime still
            // carries is_resume "0".
            isFirstShown = false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recordPageExposure()
    }

    override fun onResume() {
        super.onResume()
        updateVisibilityState()
    }

    override fun onPause() {
        super.onPause()
        updateVisibilityState()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Log.d(TAG, "onHiddenChanged: hidden = $hidden")
        updateVisibilityState()
    }

    /**
     * If onPause already reported, pageStartTime is 0 here and the call returns without sending.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // 确保页面销毁时上报一次停留时长
        reportBrowsingDuration()
    }

    /** 子类覆写以追加曝光后的自定义处理 */
    protected open fun onPageExposure() {}

    /** 子类覆写以追加重置曝光后的自定义处理 */
    protected open fun onResetExposure() {}

    private fun startBrowsingTime() {
        pageStartTime = System.currentTimeMillis()
    }

    private fun reportBrowsingDuration() {
        // A zero start time means no visible period is open, which prevents a second report after
        // pause followed by view destruction.
        if (pageStartTime <= 0L) return
        // For example, a start of 1000 and a current time of 4500 give a page_duration of "3500".
        val duration = System.currentTimeMillis() - pageStartTime
        if (trackPage.isNotEmpty()) {
            DefaultTrackEvent.Builder("pageTime")
                .page(trackPage)
                .apply {
                    trackCtxMap.forEach { (key, value) ->
                        putCtx(key, value)
                    }
                    putArgs("page_duration", duration.toString())
                    putCtx("is_resume", if (isFirstShown) "0" else "1")
                }
                .build()
                .submit()
            // The hook runs and the flag is cleared only when an event was sent, letting the next
            // visible period send page_view again.
            onResetExposure()
            hasExposed = false
        }
        // The start time is cleared even when trackPage is empty, closing the period.
        pageStartTime = 0L
    }
}
