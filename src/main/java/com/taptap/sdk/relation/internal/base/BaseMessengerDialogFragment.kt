/*
 * Shared base for messenger dialogs: it wires page-level tracking to the fragment lifecycle and
 * re-checks registered element trackers whenever the dialog resumes, is un-hidden or re-lays out.
 * Subclasses supply trackPage, may override trackCtxMap and the size hooks, and register trackers
 * in initElementTrackers, which runs during onViewCreated before the layout listener is attached.
 * A global layout listener is attached to the content view there and detached in onDestroyView.
 * Pausing resets every element tracker, so the next resume or layout pass can report the same
 * elements again.
 */
package com.taptap.sdk.relation.internal.base

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import androidx.annotation.CallSuper
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.viewModelScope
import androidx.fragment.app.createViewModelLazy
import com.taptap.sdk.relation.internal.track.tracker.ElementTracker
import com.taptap.sdk.relation.internal.track.tracker.PageTracker
import com.taptap.sdk.relation.internal.viewmodel.MessengerViewModel
import kotlinx.coroutines.launch

/**
 * Subclasses must call super in onViewCreated, or trackers and the layout listener are never set
 * up.
 */
internal abstract class BaseMessengerDialogFragment : DialogFragment() {
    /**
     * Resolved from the activity's ViewModelStore, so every fragment and dialog in the same
     * activity shares one MessengerViewModel instance.
     */
    val activityViewModel by createViewModelLazy(
        MessengerViewModel::class,
        { requireActivity().viewModelStore },
        { requireActivity().defaultViewModelProviderFactory }
    )

    /**
     * Read only once, when pageTracker is first created in onCreate; later changes to an
     * overriding value are not seen by the page tracker.
     */
    open val trackCtxMap: Map<String, String> = mutableMapOf()

    // Element Trackers
    private val elementTrackers = mutableListOf<ElementTracker>()

    open fun initElementTrackers() {}

    protected abstract val trackPage: String

    /**
     * Lazy because trackPage is an abstract property set in the subclass, which is not yet
     * initialized while this base class is constructing; first access happens in onCreate.
     */
    private val pageTracker by lazy { PageTracker(trackPage, trackCtxMap.toMutableMap()) }

    // Track whether this is the first time showing the fragment
    protected var isFirstShown = true

    // ViewTreeObserver for tracking visibility changes
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    open fun registerObservers() {}

    // Check all elements' visibility
    private fun checkAllElementsVisibility() {
        elementTrackers.forEach { it.checkVisibilityAndReport() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Adds the page tracker as a lifecycle observer, so it receives this fragment's lifecycle
        // events from here on.
        lifecycle.addObserver(pageTracker)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Requested before the dialog is shown, since a window feature must be set before content
        // is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The coroutine lives in the activity-scoped ViewModel's scope, not the fragment's, and a
        // new one is launched each time the view is created.
        activityViewModel.viewModelScope.launch {
            registerObservers()
        }

        // Initialize element trackers
        initElementTrackers()
        setupViewTreeListeners(view)
    }

    /**
     * Any value of zero or less keeps the default WRAP_CONTENT height.
     */
    open fun overrideDialogHeight(): Int = 0

    /**
     * Any value of zero or less keeps the default MATCH_PARENT width.
     */
    open fun overrideDialogWidth(): Int = 0

    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            val params = window.attributes
            // 设置对话框居中
            window.setGravity(Gravity.CENTER)
            // A transparent window background lets the content view's own background and shape
            // show through.
            window.setBackgroundDrawableResource(android.R.color.transparent)
            // 设置高度为内容高度
            params.height = if (overrideDialogHeight() > 0) overrideDialogHeight() else ViewGroup.LayoutParams.WRAP_CONTENT
            // 设置宽度
            params.width = if (overrideDialogWidth() > 0) overrideDialogWidth() else ViewGroup.LayoutParams.MATCH_PARENT
            // Reassigning the attributes applies the changed height and width to the window.
            window.attributes = params
        }
    }

    override fun onDestroyView() {
        // Detaching stops visibility checks from firing after the view is gone.
        removeViewTreeListeners()
        elementTrackers.clear()
        super.onDestroyView()
    }

    /**
     * Called when hide or show status is changed.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Set fragment visibility
        pageTracker.setFragmentVisible(!hidden)

        if (!hidden) {
            // Posted so the check runs after pending work on the main thread, once the view has
            // been re-shown.
            view?.post {
                // Check element visibility
                checkAllElementsVisibility()
            }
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
     * Setup ViewTreeObserver to track visibility changes
     */
    private fun setupViewTreeListeners(view: View) {
        // Track general layout changes (position, visibility, etc.)
        globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            // Runs on every layout pass of the tree, so all trackers are re-checked whenever
            // anything moves or changes visibility.
            checkAllElementsVisibility()
        }

        // Adding a listener to a dead ViewTreeObserver throws, hence the isAlive check.
        view.viewTreeObserver.takeIf { it.isAlive }?.apply {
            addOnGlobalLayoutListener(globalLayoutListener)
        }
    }

    private fun removeViewTreeListeners() {
        view?.viewTreeObserver?.takeIf { it.isAlive }?.apply {
            globalLayoutListener?.let { removeOnGlobalLayoutListener(it) }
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
        // Trackers are only appended and never de-duplicated; registering the same view twice
        // yields two trackers.
        elementTrackers.add(ElementTracker(view, page, objType, ctxMap, extraMap))
    }

    /**
     * Reset exposure status for all elements
     */
    private fun resetAllElementExposures() {
        elementTrackers.forEach { it.reset() }
    }
}
