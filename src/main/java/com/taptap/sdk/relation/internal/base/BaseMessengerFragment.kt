/*
 * Shared base for messenger pages hosted as plain fragments; it ties page tracking to the
 * lifecycle and checks element trackers whenever the page resumes or is un-hidden. Unlike the
 * dialog base, it has no layout listener, so visibility is checked only on those events. Each
 * check waits 200 ms after a posted task runs. Observers are registered at attach time, before a
 * view exists, while trackers are registered once the view is created. Trackers are reset on pause
 * or hide and cleared entirely when the fragment is destroyed.
 */
package com.taptap.sdk.relation.internal.base

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.relation.internal.track.tracker.ElementTracker
import com.taptap.sdk.relation.internal.track.tracker.PageTracker
import com.taptap.sdk.relation.internal.viewmodel.MessengerViewModel

internal abstract class BaseMessengerFragment : Fragment() {
    val activityViewModel by createViewModelLazy(
        MessengerViewModel::class,
        { requireActivity().viewModelStore },
        { requireActivity().defaultViewModelProviderFactory }
    )

    /**
     * Uses the application context held by TapTapKit, so the service can be fetched even when the
     * fragment is detached.
     */
    protected val imeService by lazy {
        TapTapKit.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    open val trackCtxMap: Map<String, String> = mutableMapOf()

    // element trackers
    private val elementTrackers = mutableListOf<ElementTracker>()

    open fun initElementTrackers() {}

    protected abstract val trackPage: String

    /**
     * Lazy for the same reason as in the dialog base: trackPage is only safe to read after
     * subclass construction, first in onCreate.
     */
    private val pageTracker by lazy { PageTracker(trackPage, trackCtxMap.toMutableMap()) }

    // Track whether this is the first time showing the fragment
    protected var isFirstShown = true

    open fun registerObservers() {}

    // Check all elements' visibility
    private fun checkAllElementsVisibility() {
        // 延迟执行
        view?.postDelayed({
            elementTrackers.forEach { it.checkVisibilityAndReport() }
        }, 200)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Called in onAttach, before onCreate and before any view exists, so overrides must not
        // touch the view here.
        registerObservers()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(pageTracker)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Initialize element trackers
        initElementTrackers()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drop trackers bound to the old view; the next view registers fresh ones.
        elementTrackers.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets the page tracker and drops every registered element tracker; a new view registers
        // fresh ones through initElementTrackers.
        pageTracker.reset()
        elementTrackers.clear()
    }

    /**
     * Called when hide or show status is changed.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Set fragment visibility
        pageTracker.setFragmentVisible(!hidden)

        if (!hidden) {
            view?.post {
                // Check element visibility
                checkAllElementsVisibility()
            }
        } else {
            // Resetting on hide lets elements be reported again the next time the fragment is
            // shown.
            resetAllElementExposures()
        }
    }

    override fun onPause() {
        super.onPause()
        // Mark first shown as false after initial display
        isFirstShown = false
        // Reset exposure status
        resetAllElementExposures()
    }

    override fun onResume() {
        super.onResume()
        view?.post {
            // Check element visibility
            checkAllElementsVisibility()
        }
    }

    /**
     * Register element tracker
     */
    protected fun registerElementTracker(
        view: View,
        page: String,
        objType: String = "",
        ctxMap: Map<String, String> = mutableMapOf(),
        extraMap: Map<String, String> = mutableMapOf()
    ) {
        // Appended without a duplicate check, so each call adds another tracker.
        elementTrackers.add(ElementTracker(view, page, objType, ctxMap, extraMap))
    }

    /**
     * Reset exposure status for all elements
     */
    private fun resetAllElementExposures() {
        elementTrackers.forEach { it.reset() }
    }
}
