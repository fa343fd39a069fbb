/*
 * Exposes a FragmentActivity's support fragment manager as an ActivityTarget, reading it from the
 * activity on every access.
 */
package com.taptap.sdk.profile.androidx.internal.ui.target

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.taptap.sdk.profile.internal.ui.ActivityTarget

internal class FragmentActivityTarget(
    private val activity: FragmentActivity
) : ActivityTarget {

    override val manager: FragmentManager
        get() = activity.supportFragmentManager
}
