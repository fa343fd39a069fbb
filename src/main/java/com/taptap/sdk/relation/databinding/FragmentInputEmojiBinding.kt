/*
 * View binding of layout fragment_input_emoji, written by hand in the form a generated
 * binding takes (no binding generator in this build): inflate, bind, root and one field per view id.
 */
package com.taptap.sdk.relation.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import com.taptap.sdk.relation.R

/**
 * The private constructor forces callers through bind or inflate. Both fields are looked up once
 * in bind and stay fixed for the life of the binding.
 */
internal class FragmentInputEmojiBinding private constructor(
    private val rootView: LinearLayout,
    @JvmField val inputEmojiVp: ViewPager2,
    @JvmField val inputEmojiTabRv: RecyclerView,
) : ViewBinding {

    /**
     * Returns the same LinearLayout that bind received, typed narrowly for callers.
     */
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): FragmentInputEmojiBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentInputEmojiBinding {
            // Inflates against parent without attaching it, so the call yields the layout root
            // that bind expects.
            val root = inflater.inflate(R.layout.fragment_input_emoji, parent, false)
            if (attachToParent) {
                // Adding the view here stands in for attachToRoot, which stays false. A null
                // parent makes this step a no-op.
                parent?.addView(root)
            }
            return bind(root)
        }

        /**
         * Casts the root to LinearLayout, so any other root type fails here. The two lookups then
         * run in argument order, and the first missing id stops the build.
         */
        @JvmStatic
        fun bind(rootView: View): FragmentInputEmojiBinding = FragmentInputEmojiBinding(
            rootView as LinearLayout,
            rootView.required(R.id.input_emoji_vp),
            rootView.required(R.id.input_emoji_tab_rv),
        )

        /**
         * findViewById searches rootView and its descendants. A null result becomes an exception
         * whose message carries the resource name.
         */
        private fun <T : View> View.required(id: Int): T =
            findViewById(id) ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
    }
}
