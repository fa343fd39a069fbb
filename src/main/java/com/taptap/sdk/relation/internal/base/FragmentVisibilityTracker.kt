/*
 * Reports a fragment's visibility to a callback, treating it as visible only while it is resumed
 * and not hidden. Resume and pause events from the view lifecycle, and hidden changes passed in
 * through onHiddenChanged, update two cached flags. updateVisibility fires the callback only when
 * their combination flips. The observer is added each time the fragment gets a new view, followed
 * by a posted re-read of the fragment's own flags. release detaches the observer from the current
 * view lifecycle.
 */
package com.taptap.sdk.relation.internal.base

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.lang.ref.WeakReference

internal class FragmentVisibilityTracker(
    fragment: Fragment,
    private val onVisibilityChanged: (isVisible: Boolean) -> Unit
) {
    private val fragmentRef = WeakReference(fragment)
    private val mainHandler = Handler(Looper.getMainLooper())

    private var isResumed = fragment.isResumed
    private var isHidden = fragment.isHidden
    /**
     * Starts false, so a fragment that is first seen visible produces one true callback, while an
     * initially invisible one reports nothing until it becomes visible.
     */
    private var isCurrentlyVisible = false
    //更新可见性状态，发生变化时通知回调
    private fun updateVisibility() {
        val visible = isResumed && !isHidden
        if (visible != isCurrentlyVisible) {
            isCurrentlyVisible = visible
            onVisibilityChanged(isCurrentlyVisible)
        }
    }

    //检查 Fragment 当前的可见性状态
    fun checkCurrentVisibility() {
        val fragment = fragmentRef.get() ?: return
        isResumed = fragment.isResumed
        isHidden = fragment.isHidden

        updateVisibility()
    }

    /**
     * Show and hide changes produce no lifecycle event, so the host fragment has to forward its
     * onHiddenChanged here for them to be seen.
     */
    fun onHiddenChanged(isHidden: Boolean) {
        this.isHidden = isHidden

        updateVisibility()
    }

    private val lifecycleObserver = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                isResumed = true
                updateVisibility()
            }

            Lifecycle.Event.ON_PAUSE -> {
                isResumed = false
                updateVisibility()
            }

            else -> {}
        }
    }

    init {
        fragment.viewLifecycleOwnerLiveData.observe(fragment) { lifecycleOwner ->
            lifecycleOwner?.lifecycle?.addObserver(lifecycleObserver)
            // The flags are re-read on a later main-loop pass, not inside the LiveData callback,
            // and the result then goes through the usual change check.
            mainHandler.post {
                isResumed = fragment.isResumed
                isHidden = fragment.isHidden

                updateVisibility()
            }
        }
    }

    fun release() {
        val fragment = fragmentRef.get() ?: return
        try {
            fragment.viewLifecycleOwnerLiveData.value?.lifecycle
                ?.removeObserver(lifecycleObserver)
        } catch (e: Exception) {
        }
    }

    companion object {
        //创建 FragmentVisibilityTracker 实例
        fun Fragment.trackVisibility(
            onVisibilityChanged: (Boolean) -> Unit
        ): FragmentVisibilityTracker {
            return FragmentVisibilityTracker(this, onVisibilityChanged)
        }
    }
}
