/*
 * Function object that builds the landscape messenger view binding by reflection.
 */
package com.taptap.sdk.relation.internal.ui.landscape

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

import com.taptap.sdk.relation.databinding.FragmentLandscapeMessengerBinding
import com.taptap.sdk.ui.arch.inflateByReflect

internal class LandscapeMessengerBindingInflater(private val owner: Fragment) :
    (Fragment) -> ViewBinding {
    override fun invoke(fragment: Fragment): ViewBinding {
        // The fragment argument is ignored; the binding is always inflated for the owner given at
        // construction.
        return inflateByReflect(owner, FragmentLandscapeMessengerBinding::class.java)
    }
}
