/*
 * Base of the androidx profile fragments: a PageTracker on the fragment's lifecycle reports the
 * page's exposure and viewing time under getTrackPage, with the entries of getTrackCtxMap, and
 * hiding the fragment counts as leaving the page.
 */
package com.taptap.sdk.profile.androidx.internal.base

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.taptap.sdk.profile.androidx.internal.track.tracker.PageTracker

internal abstract class BaseProfileFragment : Fragment() {
    private val trackCtxMap: MutableMap<String, String> = mutableMapOf()
    private var pageTracker: PageTracker? = null

    abstract fun getTrackPage(): String

    fun getTrackCtxMap(): MutableMap<String, String> = trackCtxMap

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pageTracker = PageTracker(getTrackPage(), trackCtxMap).also { lifecycle.addObserver(it) }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        pageTracker?.setFragmentVisible(!hidden)
    }
}
