/*
 * View binding of layout fragment_portrait_chat, written by hand in the form a generated binding takes (no binding
 * generator in this build): inflate, bind, root and one field per view id.
 */
package com.taptap.sdk.relation.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.ui.widgets.RefreshLoadRecyclerView

/**
 * Combines two nested bindings with one list. top and bottom are bindings built from included
 * subtrees, not plain views.
 */
internal class FragmentPortraitChatBinding private constructor(
    private val rootView: LinearLayout,
    @JvmField val top: LayoutPortraitChatTopBinding,
    @JvmField val portraitChatRv: RefreshLoadRecyclerView,
    @JvmField val bottom: LayoutPortraitChatBottomBinding,
) : ViewBinding {

    /**
     * Returns the LinearLayout root given to bind.
     */
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): FragmentPortraitChatBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentPortraitChatBinding {
            // Inflates without attaching, so the layout root is returned for bind.
            val root = inflater.inflate(R.layout.fragment_portrait_chat, parent, false)
            if (attachToParent) {
                // Manual attach, done only when attachToParent is true and parent is non-null.
                parent?.addView(root)
            }
            return bind(root)
        }

        /**
         * The views with ids top and bottom are passed as plain View to the nested bind calls.
         * LayoutPortraitChatBottomBinding.bind then casts its view to LinearLayout and looks up
         * its own six ids under it, so those must live inside the bottom subtree.
         */
        @JvmStatic
        fun bind(rootView: View): FragmentPortraitChatBinding = FragmentPortraitChatBinding(
            rootView as LinearLayout,
            LayoutPortraitChatTopBinding.bind(rootView.required(R.id.top)),
            rootView.required(R.id.portrait_chat_rv),
            LayoutPortraitChatBottomBinding.bind(rootView.required(R.id.bottom)),
        )

        /**
         * Throws with the resource name for any absent id, including top and bottom before their
         * nested binds run.
         */
        private fun <T : View> View.required(id: Int): T =
            findViewById(id) ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
    }
}
