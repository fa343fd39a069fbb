/*
 * View binding of layout fragment_landscape_messenger, written by hand in the form a generated
 * binding takes (no binding generator in this build): inflate, bind, root and one field per view id.
 */
package com.taptap.sdk.relation.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.ui.landscape.chat.LandscapeChatView
import com.taptap.sdk.relation.internal.ui.landscape.friendslist.LandscapeFriendsListView
import com.taptap.sdk.relation.internal.ui.widgets.EmptyTipsView

/**
 * Holds the messenger root plus four children, two of them custom view classes. Each must sit
 * under the root with the listed id and declared class, or bind throws.
 */
internal class FragmentLandscapeMessengerBinding private constructor(
    private val rootView: LinearLayout,
    @JvmField val landscapeFriendsListView: LandscapeFriendsListView,
    @JvmField val landscapeChatView: LandscapeChatView,
    @JvmField val landscapeChatEmptyTipsView: EmptyTipsView,
    @JvmField val landscapeMessengerClosePanel: ImageView,
) : ViewBinding {

    /**
     * Returns the root LinearLayout passed to bind.
     */
    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * Inflates with no parent and without attaching, then binds.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): FragmentLandscapeMessengerBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentLandscapeMessengerBinding {
            // With attachToRoot false, the result is the layout root itself, which is what bind
            // requires.
            val root = inflater.inflate(R.layout.fragment_landscape_messenger, parent, false)
            if (attachToParent) {
                // Adds the root only when a non-null parent was given and attachToParent is true.
                parent?.addView(root)
            }
            return bind(root)
        }

        /**
         * The root must be a LinearLayout. After that, the four lookups run left to right, and the
         * first missing id throws.
         */
        @JvmStatic
        fun bind(rootView: View): FragmentLandscapeMessengerBinding = FragmentLandscapeMessengerBinding(
            rootView as LinearLayout,
            rootView.required(R.id.landscape_friends_list_view),
            rootView.required(R.id.landscape_chat_view),
            rootView.required(R.id.landscape_chat_empty_tips_view),
            rootView.required(R.id.landscape_messenger_close_panel),
        )

        /**
         * T comes from the matching constructor parameter. A view found under the id but of
         * another class fails the cast where required returns.
         */
        private fun <T : View> View.required(id: Int): T =
            findViewById(id) ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
    }
}
