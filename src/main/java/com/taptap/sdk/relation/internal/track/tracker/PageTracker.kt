/*
 * Measures how long a page stays on screen and reports its exposure and duration. Lifecycle resume
 * and pause events and setFragmentVisible update three flags. Tracking runs only while all three
 * hold: updateTrackingState starts a timer and reports a page view when entering that state, and
 * reports the elapsed time when leaving it. The shared ctxMap is mutated on every report, stamping
 * "is_resume" as "0" until the first session ends and "1" afterwards.
 */
package com.taptap.sdk.relation.internal.track.tracker

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.taptap.sdk.kit.internal.http.TapTime
import com.taptap.sdk.relation.internal.RelationTracker

internal class PageTracker(
    private val page: String,
    private val ctxMap: MutableMap<String, String> = mutableMapOf()
) : LifecycleEventObserver {

    /**
     * Visibility and foreground start true, so an owner that never calls setFragmentVisible starts
     * tracking on its first ON_RESUME.
     */
    private var isFragmentVisible: Boolean = true
    private var isAppInForeground: Boolean = true
    private var isFirstShown: Boolean = true

    private var isResumed: Boolean = false
    private var isTracking: Boolean = false
    private var startTimeMillis: Long = 0

    private fun reportExposure() {
        if (page.isNotEmpty()) {
            // An empty page name suppresses both reports, while timing and state changes still
            // run.
            ctxMap["is_resume"] = if (isFirstShown) "0" else "1"
            RelationTracker.pageView(page, ctxMap)
        }
    }

    private fun reportSessionDuration(durationMillis: Long) {
        if (page.isNotEmpty()) {
            ctxMap["is_resume"] = if (isFirstShown) "0" else "1"
            RelationTracker.pageTime(page, durationMillis, ctxMap)
        }
    }

    private fun startTracking() {
        isTracking = true
        startTimeMillis = TapTime.currentTimeInMillis
    }

    private fun stopTracking() {
        if (!isTracking) {
            return
        }

        isTracking = false
        // Duration comes from TapTime rather than the system clock; for example, a start of 10000
        // and a stop of 13500 report 3500 ms.
        val durationMillis = TapTime.currentTimeInMillis - startTimeMillis
        reportSessionDuration(durationMillis)
        // Cleared only after the duration report, so the first session's page view and page time
        // both carry is_resume "0".
        if (isFirstShown) {
            isFirstShown = false
        }
    }

    private fun updateTrackingState() {
        val shouldTrack = this.isResumed && this.isFragmentVisible && this.isAppInForeground

        if (shouldTrack) {
            // 如果应该在追踪但未追踪，则开始
            if (!isTracking) {
                startTracking()
                reportExposure()
            }
        } else {
            // 如果不应该在追踪但正在追踪，则停止
            if (isTracking) {
                stopTracking()
            }
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                isResumed = true
                // While the fragment is hidden, isResumed is still recorded, so a later
                // setFragmentVisible(true) starts tracking if the page is already resumed.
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
                if (isTracking) {
                    stopTracking()
                }
            }

            else -> {}
        }
    }

    /**
     * 停止当前追踪并上报停留时长
     */
    fun reset() {
        if (isTracking) {
            stopTracking()
        }
    }

    /**
     * 设置 Fragment 可见性
     */
    fun setFragmentVisible(isFragmentVisible: Boolean) {
        if (this.isFragmentVisible != isFragmentVisible) {
            this.isFragmentVisible = isFragmentVisible
            updateTrackingState()
        }
    }
}
