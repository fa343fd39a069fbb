/*
 * View binding of layout dialog_fragment_leaderboard, written by hand in the form a generated
 * binding takes (no binding generator in this build): inflate, bind, root and one field per view id.
 */
package com.taptap.sdk.leaderboard.androidx.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewbinding.ViewBinding
import com.plugin.R

/**
 * Both inflate paths inflate without attaching, add the root themselves only when asked, and then
 * call bind. bind casts the root to FrameLayout and looks up each required id once. A missing id
 * stops binding with an exception that names the resource.
 */
class DialogFragmentLeaderboardBinding private constructor(
    private val rootView: FrameLayout,
    @JvmField val leaderboardWebClose: ImageView,
    @JvmField val webViewContainer: FrameLayout,
) : ViewBinding {

    override fun getRoot(): FrameLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): DialogFragmentLeaderboardBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): DialogFragmentLeaderboardBinding {
            // Passing parent while not attaching still lets the parent supply layout params for
            // the root.
            val root = inflater.inflate(R.layout.dialog_fragment_leaderboard, parent, false)
            if (attachToParent) {
                parent?.addView(root)
            }
            return bind(root)
        }

        @JvmStatic
        fun bind(rootView: View): DialogFragmentLeaderboardBinding = DialogFragmentLeaderboardBinding(
            rootView as FrameLayout,
            rootView.required(R.id.leaderboard_web_close),
            rootView.required(R.id.web_view_container),
        )

        /**
         * getResourceName turns the numeric id into its package:type/name form for the error
         * message.
         */
        private fun <T : View> View.required(id: Int): T =
            findViewById(id) ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
    }
}
