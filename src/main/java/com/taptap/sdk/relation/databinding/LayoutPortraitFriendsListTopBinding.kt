/*
 * View binding of layout layout_portrait_friends_list_top, written by hand in the form a generated binding takes (no binding
 * generator in this build): inflate, bind, root and one field per view id.
 */
package com.taptap.sdk.relation.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.taptap.sdk.relation.R

/**
 * The four view fields are non-null; bind throws if the layout lacks any of the four ids.
 */
internal class LayoutPortraitFriendsListTopBinding private constructor(
    private val rootView: LinearLayout,
    @JvmField val portraitFriendsListCloseIcon: TextView,
    @JvmField val portraitFriendsApplyListIcon: TextView,
    @JvmField val portraitFriendsItemUnreadCount: TextView,
    @JvmField val portraitFriendsMenuIcon: TextView,
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): LayoutPortraitFriendsListTopBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LayoutPortraitFriendsListTopBinding {
            // Inflating with attach false keeps the parent's layout params for the root; a null
            // parent drops the XML layout_ attributes.
            val root = inflater.inflate(R.layout.layout_portrait_friends_list_top, parent, false)
            if (attachToParent) {
                // A true attachToParent with a null parent attaches nothing and does not fail.
                parent?.addView(root)
            }
            return bind(root)
        }

        /**
         * The root must be a LinearLayout or the cast throws; each id is searched in the root's
         * whole subtree.
         */
        @JvmStatic
        fun bind(rootView: View): LayoutPortraitFriendsListTopBinding = LayoutPortraitFriendsListTopBinding(
            rootView as LinearLayout,
            rootView.required(R.id.portrait_friends_list_close_icon),
            rootView.required(R.id.portrait_friends_apply_list_icon),
            rootView.required(R.id.portrait_friends_item_unread_count),
            rootView.required(R.id.portrait_friends_menu_icon),
        )

        /**
         * A missing id throws NullPointerException naming the resource; a view of the wrong class
         * fails with ClassCastException when it is passed to the constructor.
         */
        private fun <T : View> View.required(id: Int): T =
            findViewById(id) ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
    }
}
