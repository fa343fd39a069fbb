/*
 * Base dialog fragment for messenger popups. Subclasses supply a layout and a tracking page name.
 * The base inflates the layout, sizes the window in onStart, and reports page views and time on
 * page. Timing runs from onResume to onPause, and then the timestamp restarts. A background
 * coroutine scope lives until the view is destroyed.
 */
package com.taptap.sdk.relation.lite.internal.base

import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.annotation.LayoutRes
import com.taptap.sdk.kit.internal.http.TapTime
import com.taptap.sdk.relation.lite.internal.RelationLiteTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

abstract class BaseMessengerDialogFragment : DialogFragment() {
    /**
     * Uses the IO dispatcher, so work launched here runs off the main thread; it is cancelled in
     * onDestroyView and starts nothing after that.
     */
    protected val lifecycleScope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    protected var pageViewTimestamp: Long = 0
        private set

    @LayoutRes
    protected abstract fun getLayoutRes(): Int

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returns null when no inflater is given.
        val v = inflater?.inflate(getLayoutRes(), container, false)
        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
        lifecycleScope.cancel()
    }

    override fun onPause() {
        super.onPause()
        // Example: resumed at 10,000 ms and paused at 25,000 ms reports 15,000 for this page.
        // Nothing is reported before the first resume, or when the page name is empty or the
        // fragment is hidden.
        if (pageViewTimestamp > 0 && trackPage.isNotEmpty() && !this.isHidden) {
            val durationInSeconds =
                (TapTime.currentTimeInMillis - pageViewTimestamp)
            RelationLiteTracker.pageTime(trackPage, durationInSeconds)
        }
        pageViewTimestamp = TapTime.currentTimeInMillis

    }

    override fun onResume() {
        super.onResume()
        pageViewTimestamp = TapTime.currentTimeInMillis
        if (trackPage.isNotEmpty() && !this.isHidden) {
            RelationLiteTracker.pageView(trackPage)
        }
    }

    /**
     * A positive value fixes the dialog height in pixels; 0 or less keeps wrap content.
     * overrideDialogWidth works the same way, falling back to full width.
     */
    open fun overrideDialogHeight(): Int {
        return 0
    }

    open fun overrideDialogWidth(): Int {
        return 0
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                // 获取布局参数
                val params = window.attributes

                // 设置对话框居中
                window.setGravity(Gravity.CENTER)

                // 移除默认背景
                window.setBackgroundDrawableResource(android.R.color.transparent)

                // 设置宽高
                params.height = if(overrideDialogHeight() > 0) overrideDialogHeight() else WindowManager.LayoutParams.WRAP_CONTENT
                params.width = if(overrideDialogWidth() > 0) overrideDialogWidth() else WindowManager.LayoutParams.MATCH_PARENT

                // 应用布局参数
                window.attributes = params
            }
        }
    }

    open fun registerObservers() {}

    protected abstract val trackPage: String

}
