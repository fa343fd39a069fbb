/*
 * View binding of layout layout_portrait_chat_top, written by hand in the form a generated binding takes (no binding
 * generator in this build): inflate, bind, root and one field per view id.
 */
package com.taptap.sdk.relation.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.taptap.sdk.relation.R

/**
 * The nine view fields are never null: bind either fills every one or throws, so callers can use
 * them without checks.
 */
internal class LayoutPortraitChatTopBinding private constructor(
    private val rootView: LinearLayout,
    @JvmField val portraitChatBack: TextView,
    @JvmField val portraitChatFriendAvatar: ImageView,
    @JvmField val portraitChatFriendName: TextView,
    @JvmField val portraitChatMute: ImageView,
    @JvmField val portraitChatGameStatusContainer: LinearLayout,
    @JvmField val portraitChatFriendGamingIcon: ImageView,
    @JvmField val portraitChatFriendOnlineIcon: ImageView,
    @JvmField val portraitChatGameStatusText: TextView,
    @JvmField val portraitChatMore: TextView,
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): LayoutPortraitChatTopBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LayoutPortraitChatTopBinding {
            // Passing false here lets the parent supply only layout params, so the XML layout_
            // attributes are kept when a parent is given and dropped when it is null; attaching
            // happens on the next lines.
            val root = inflater.inflate(R.layout.layout_portrait_chat_top, parent, false)
            if (attachToParent) {
                // With attachToParent true but a null parent, nothing is attached and no error is
                // raised.
                parent?.addView(root)
            }
            return bind(root)
        }

        /**
         * The root must itself be a LinearLayout or the cast throws ClassCastException; each id is
         * then looked up in the root's whole subtree, not only its direct children.
         */
        @JvmStatic
        fun bind(rootView: View): LayoutPortraitChatTopBinding = LayoutPortraitChatTopBinding(
            rootView as LinearLayout,
            rootView.required(R.id.portrait_chat_back),
            rootView.required(R.id.portrait_chat_friend_avatar),
            rootView.required(R.id.portrait_chat_friend_name),
            rootView.required(R.id.portrait_chat_mute),
            rootView.required(R.id.portrait_chat_game_status_container),
            rootView.required(R.id.portrait_chat_friend_gaming_icon),
            rootView.required(R.id.portrait_chat_friend_online_icon),
            rootView.required(R.id.portrait_chat_game_status_text),
            rootView.required(R.id.portrait_chat_more),
        )

        /**
         * The view type comes from the constructor parameter the result is passed to, so a view
         * found under an id but of another class fails with ClassCastException; a missing id
         * throws NullPointerException with the resource name.
         */
        private fun <T : View> View.required(id: Int): T =
            findViewById(id) ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
    }
}
