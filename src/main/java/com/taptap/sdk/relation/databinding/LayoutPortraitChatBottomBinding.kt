/*
 * View binding of layout layout_portrait_chat_bottom, written by hand in the form a generated binding takes (no binding
 * generator in this build): inflate, bind, root and one field per view id.
 */
package com.taptap.sdk.relation.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.taptap.sdk.relation.R

/**
 * Binds the chat bottom area. FragmentPortraitChatBinding.bind builds it from the view with id
 * bottom, so that view must be a LinearLayout holding these six ids. It can also be inflated on
 * its own.
 */
internal class LayoutPortraitChatBottomBinding private constructor(
    private val rootView: LinearLayout,
    @JvmField val portraitChatQuickMessageRv: RecyclerView,
    @JvmField val portraitChatInputEdit: EditText,
    @JvmField val portraitChatEmojiIcon: ImageView,
    @JvmField val portraitChatMoreActionIcon: ImageView,
    @JvmField val portraitChatSendButton: TextView,
    @JvmField val portraitChatInputActionContainer: FrameLayout,
) : ViewBinding {

    /**
     * Returns the root LinearLayout, which is the view with id bottom when reached through the
     * chat binding.
     */
    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * Inflates with no parent and no attach, for standalone use.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): LayoutPortraitChatBottomBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LayoutPortraitChatBottomBinding {
            // Keeping attachToRoot false returns the layout root, which bind casts to
            // LinearLayout.
            val root = inflater.inflate(R.layout.layout_portrait_chat_bottom, parent, false)
            if (attachToParent) {
                // Attaches by hand only when requested. A null parent means nothing is added.
                parent?.addView(root)
            }
            return bind(root)
        }

        /**
         * When called from the chat binding, these lookups search only the bottom subtree, not the
         * whole chat layout. The cast needs a LinearLayout root, and a missing id stops the build
         * at the first gap.
         */
        @JvmStatic
        fun bind(rootView: View): LayoutPortraitChatBottomBinding = LayoutPortraitChatBottomBinding(
            rootView as LinearLayout,
            rootView.required(R.id.portrait_chat_quick_message_rv),
            rootView.required(R.id.portrait_chat_input_edit),
            rootView.required(R.id.portrait_chat_emoji_icon),
            rootView.required(R.id.portrait_chat_more_action_icon),
            rootView.required(R.id.portrait_chat_send_button),
            rootView.required(R.id.portrait_chat_input_action_container),
        )

        /**
         * A null result from findViewById becomes an exception naming the resource. A view of the
         * wrong class fails the cast where the value is returned.
         */
        private fun <T : View> View.required(id: Int): T =
            findViewById(id) ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
    }
}
