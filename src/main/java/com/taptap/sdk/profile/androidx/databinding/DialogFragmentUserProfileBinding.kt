/*
 * View binding of layout dialog_fragment_user_profile, written by hand in the form a generated
 * binding takes (no binding generator in this build): inflate, bind, root and one field per view id.
 */
package com.taptap.sdk.profile.androidx.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.taptap.sdk.profile.R

class DialogFragmentUserProfileBinding private constructor(
    private val rootView: FrameLayout,
    @JvmField val rcv: RecyclerView,
) : ViewBinding {

    override fun getRoot(): FrameLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): DialogFragmentUserProfileBinding {
            val root = inflater.inflate(R.layout.dialog_fragment_user_profile, parent, false)
            if (attachToParent) {
                parent?.addView(root)
            }
            return bind(root)
        }

        @JvmStatic
        fun bind(rootView: View): DialogFragmentUserProfileBinding =
            DialogFragmentUserProfileBinding(rootView as FrameLayout, rootView.findViewById(R.id.rcv))
    }
}
