/*
 * Base Fragment that inflates the layout given by layoutRes and turns lifecycle events into
 * page-tracking reports. onResume, onPause and onHiddenChanged feed isResumed and
 * isFragmentVisible into updateTrackingState. That method opens a timed session with one page-view
 * report, and closes it with one duration report. Element trackers are registered in
 * initElementTrackers once the view exists. They are checked on resume, on unhide and on every
 * global layout, and reset on pause.
 */
package com.taptap.sdk.relation.lite.internal.base

import android.app.Fragment
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager

import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.http.TapTime
import com.taptap.sdk.relation.lite.internal.RelationLiteTracker
import com.taptap.sdk.relation.lite.internal.track.tracker.ElementTracker

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * Base fragment class, supports:
 * 1. Control IME show/hide
 * 2. Provides abstract layout resource file
 */
abstract class BaseMessengerFragment : Fragment() {

    /**
     * Looked up once, on first use, from TapTapKit.context rather than from the fragment's own
     * context.
     */
    protected val imeService: InputMethodManager by lazy {
        TapTapKit.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    // 设置数据页面
    protected abstract val trackPage: String

    /**
     * Context sent with every page report. reportExposure and reportSessionDuration put is_resume
     * into this map itself, so the key stays in it between reports.
     */
    open val trackCtxMap = mutableMapOf<String, String>()

    // 跟踪相关变量
    private var startTimeMillis: Long = 0
    private var isResumed = false
    private var isTracking = false
    /**
     * True until the first stopTracking or the first onPause. While true, reports carry is_resume
     * "0", and "1" afterwards.
     */
    protected var isFirstShown = true // 标识是否是首次展示
    private val elementTrackers = ArrayList<ElementTracker>()

    // 可见性控制
    private var isFragmentVisible = true
    private var isAppInForeground = true

    /**
     * Runs on the main thread. SupervisorJob keeps one failed child from cancelling the rest, and
     * the scope is cancelled in onDestroyView.
     */
    protected val lifecycleScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    protected abstract val layoutRes: Int

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is not attached to container here (false) because the fragment framework
        // attaches the returned view. A null inflater gives a null view.
        return inflater?.inflate(layoutRes, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Closes an open session and reports its duration before the trackers are dropped.
        reset()

        elementTrackers.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Ends an open session together with the view, so its duration is reported even if no
        // pause came first.
        if (isTracking) {
            stopTracking()
        }

        removeViewTreeListeners()
        // Drop trackers bound to the old view; the next view registers fresh ones.
        elementTrackers.clear()

        lifecycleScope.cancel()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        setFragmentVisible(!hidden)

        if (!hidden) {
            // Posted so the check runs after the view has been shown and laid out again.
            view?.post {
                checkAllElementsVisibility()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // isResumed is cleared before updateTrackingState, so shouldTrack turns false and an open
        // session is stopped and reported.
        isResumed = false
        if (isFragmentVisible) {
            updateTrackingState()
        }

        // Set only after the session is stopped, so the first session's duration is still sent
        // with is_resume "0" and the next page view with "1".
        isFirstShown = false

        resetAllElementExposures()
    }

    override fun onResume() {
        super.onResume()
        isResumed = true
        if (isFragmentVisible) {
            // Example: resumed, visible and in foreground with no session open starts one session
            // and sends one page view. A repeated call while tracking sends nothing.
            updateTrackingState()
        }

        view?.post {
            checkAllElementsVisibility()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initElementTrackers()

        setupViewTreeListeners(view)
    }

    // 添加控制方法
    protected fun registerElementTracker(
        view: View,
        page: String,
        objType: String = "",
        ctxMap: MutableMap<String, String> = mutableMapOf(),
        extraMap: MutableMap<String, String> = mutableMapOf()
    ) {
        // Trackers are kept until onDestroy and are not tied to one view instance.
        elementTrackers.add(
            ElementTracker(
                view,
                page,
                objType,
                ctxMap,
                extraMap,
            )
        )
    }

    fun reset() {
        if (isTracking) {
            stopTracking()
        }
    }

    fun setFragmentVisible(visible: Boolean) {
        if (isFragmentVisible != visible) {
            isFragmentVisible = visible
            updateTrackingState()
        }
    }

    private fun updateTrackingState() {
        // All three must hold; losing any one of them ends the session.
        val shouldTrack = isResumed && isFragmentVisible && isAppInForeground

        if (shouldTrack && !isTracking) {
            // The start time is set before the exposure is sent, so the session includes that
            // report.
            startTracking()
            reportExposure()
        } else if (!shouldTrack && isTracking) {
            stopTracking()
        }
    }

    private fun startTracking() {
        isTracking = true
        startTimeMillis = TapTime.currentTimeInMillis
    }

    private fun stopTracking() {
        if (!isTracking) return

        isTracking = false
        // Both ends come from TapTime, so duration is the span between startTracking and this
        // call.
        val duration = TapTime.currentTimeInMillis - startTimeMillis

        reportSessionDuration(duration)

        if (isFirstShown) {
            isFirstShown = false
        }
    }

    /**
     * 上报一次曝光
     */
    private fun reportExposure() {
        if (trackPage.isNotEmpty()) {
            RelationLiteTracker.pageView(
                trackPage,
                trackCtxMap.apply {
                    put("is_resume", if (isFirstShown) "0" else "1")
                }
            )
        }
    }

    /**
     * 上报会话时长
     */
    private fun reportSessionDuration(duration: Long) {
        if (trackPage.isNotEmpty()) {
            RelationLiteTracker.pageTime(
                trackPage,
                duration,
                trackCtxMap.apply {
                    put("is_resume", if (isFirstShown) "0" else "1")
                })
        }
    }

    /**
     * 重置所有元素的曝光状态（在页面pause时调用）
     */
    private fun resetAllElementExposures() {
        elementTrackers.forEach {
            it.reset()
        }
    }

    /**
     * 检查所有元素的可见性并上报
     */
    private fun checkAllElementsVisibility() {
        elementTrackers.forEach {
            it.checkVisibilityAndReport()
        }
    }

    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    private fun setupViewTreeListeners(view: View) {
        // Kept in a field so removeViewTreeListeners can remove this same instance.
        globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            // 当视图树布局发生变化时，检查各个元素可见性
            checkAllElementsVisibility()
        }

        view.viewTreeObserver.apply {
            // A ViewTreeObserver that is no longer alive throws when listeners are added or
            // removed, hence the check.
            if (isAlive) {
                globalLayoutListener?.let {
                    addOnGlobalLayoutListener(it)
                }
            }
        }
    }

    private fun removeViewTreeListeners() {
        view?.viewTreeObserver?.apply {
            if (isAlive) {
                globalLayoutListener?.let {
                    removeOnGlobalLayoutListener(it)
                }
            }
        }
    }

    // 可以选择性重写此方法添加更多元素追踪器
    open fun initElementTrackers() {
        // 子类可以在此处注册更多元素
        // 使用 registerElementTracker() 方法注册
    }

}
