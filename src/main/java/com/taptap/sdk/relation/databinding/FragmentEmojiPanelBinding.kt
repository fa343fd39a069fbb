/*
 * View binding of layout fragment_emoji_panel, written by hand in the form a generated
 * binding takes (no binding generator in this build): inflate, bind, root and one field per view id.
 */
package com.taptap.sdk.relation.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.taptap.sdk.relation.R

internal class FragmentEmojiPanelBinding private constructor(
    private val rootView: FrameLayout,
    @JvmField val emojiRv: RecyclerView,
) : ViewBinding {

    override fun getRoot(): FrameLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): FragmentEmojiPanelBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentEmojiPanelBinding {
            val root = inflater.inflate(R.layout.fragment_emoji_panel, parent, false)
            if (attachToParent) {
                parent?.addView(root)
            }
            return bind(root)
        }

        @JvmStatic
        fun bind(rootView: View): FragmentEmojiPanelBinding = FragmentEmojiPanelBinding(
            rootView as FrameLayout,
            rootView.required(R.id.emoji_rv),
        )

        private fun <T : View> View.required(id: Int): T =
            findViewById(id) ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
    }
}
