/*
 * View binding of layout fragment_portrait_invite, written by hand in the form a generated binding takes (no binding
 * generator in this build): inflate, bind, root and one field per view id.
 */
package com.taptap.sdk.relation.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.ui.widgets.EmptyTipsView
import com.taptap.sdk.relation.internal.ui.widgets.SearchWidget

/**
 * Eight views spanning a searchable list and a send area with its own list, text field and button.
 * All are fixed at bind and exposed to Java as fields.
 */
internal class FragmentPortraitInviteBinding private constructor(
    private val rootView: LinearLayout,
    @JvmField val portraitFriendsListCloseIcon: TextView,
    @JvmField val portraitInviteSearchWidget: SearchWidget,
    @JvmField val portraitInviteListRv: RecyclerView,
    @JvmField val portraitInviteListEmptyContainer: EmptyTipsView,
    @JvmField val portraitInviteSendContainer: LinearLayout,
    @JvmField val portraitInviteSendRv: RecyclerView,
    @JvmField val portraitInviteSendEdit: EditText,
    @JvmField val portraitInviteSendButton: TextView,
) : ViewBinding {

    /**
     * Returns the root as a LinearLayout.
     */
    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * Inflates with no parent and no attach, then binds.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): FragmentPortraitInviteBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentPortraitInviteBinding {
            // Passing false means inflate returns the layout's root even when a parent is
            // supplied. bind relies on this.
            val root = inflater.inflate(R.layout.fragment_portrait_invite, parent, false)
            if (attachToParent) {
                // The root joins the parent only if attachToParent is true and a parent exists.
                parent?.addView(root)
            }
            return bind(root)
        }

        /**
         * The first field is read from portrait_friends_list_close_icon, an id whose name differs
         * from the field's prefix. A rename in the layout has to change this line too. Arguments
         * are positional and two are RecyclerView, so their order must match the constructor.
         */
        @JvmStatic
        fun bind(rootView: View): FragmentPortraitInviteBinding = FragmentPortraitInviteBinding(
            rootView as LinearLayout,
            rootView.required(R.id.portrait_friends_list_close_icon),
            rootView.required(R.id.portrait_invite_search_widget),
            rootView.required(R.id.portrait_invite_list_rv),
            rootView.required(R.id.portrait_invite_list_empty_container),
            rootView.required(R.id.portrait_invite_send_container),
            rootView.required(R.id.portrait_invite_send_rv),
            rootView.required(R.id.portrait_invite_send_edit),
            rootView.required(R.id.portrait_invite_send_button),
        )

        /**
         * findViewById covers rootView and all its descendants. No match throws with the id's
         * resource name.
         */
        private fun <T : View> View.required(id: Int): T =
            findViewById(id) ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
    }
}
