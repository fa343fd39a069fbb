/*
 * View binding of layout fragment_landscape_invite_list, written by hand in the form a generated
 * binding takes (no binding generator in this build): inflate, bind, root and one field per view id.
 */
package com.taptap.sdk.relation.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.ui.widgets.EmptyTipsView
import com.taptap.sdk.relation.internal.ui.widgets.SearchWidget

/**
 * Nine views from one layout, including two separate RecyclerViews and a custom search widget. The
 * constructor is private, so all of them are filled together in bind and never swapped later.
 */
internal class FragmentLandscapeInviteListBinding private constructor(
    private val rootView: LinearLayout,
    @JvmField val landscapeInviteListTitle: TextView,
    @JvmField val landscapeInviteListClose: ImageView,
    @JvmField val landscapeInviteListSearch: SearchWidget,
    @JvmField val landscapeInviteListRv: RecyclerView,
    @JvmField val landscapeInviteListEmptyContainer: EmptyTipsView,
    @JvmField val landscapeInviteSendContainer: LinearLayout,
    @JvmField val landscapeInviteSendRv: RecyclerView,
    @JvmField val landscapeInviteSendEdit: EditText,
    @JvmField val landscapeInviteSendButton: TextView,
) : ViewBinding {

    /**
     * Gives callers the root as a LinearLayout without another cast.
     */
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): FragmentLandscapeInviteListBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentLandscapeInviteListBinding {
            // Keeping attachToRoot false makes inflate hand back the inflated LinearLayout that
            // bind casts, rather than the parent.
            val root = inflater.inflate(R.layout.fragment_landscape_invite_list, parent, false)
            if (attachToParent) {
                // Attaching is done by hand and only when asked. A null parent skips it without
                // error.
                parent?.addView(root)
            }
            return bind(root)
        }

        /**
         * The order of arguments must follow the constructor's parameters, since they are
         * positional and several share a type. Swapping landscape_invite_list_rv and
         * landscape_invite_send_rv, for example, would still compile and bind, but each field
         * would then hold the other list.
         */
        @JvmStatic
        fun bind(rootView: View): FragmentLandscapeInviteListBinding = FragmentLandscapeInviteListBinding(
            rootView as LinearLayout,
            rootView.required(R.id.landscape_invite_list_title),
            rootView.required(R.id.landscape_invite_list_close),
            rootView.required(R.id.landscape_invite_list_search),
            rootView.required(R.id.landscape_invite_list_rv),
            rootView.required(R.id.landscape_invite_list_empty_container),
            rootView.required(R.id.landscape_invite_send_container),
            rootView.required(R.id.landscape_invite_send_rv),
            rootView.required(R.id.landscape_invite_send_edit),
            rootView.required(R.id.landscape_invite_send_button),
        )

        /**
         * A missing id raises NullPointerException with the id's resource name. A view whose class
         * differs from the parameter type fails with a cast error instead.
         */
        private fun <T : View> View.required(id: Int): T =
            findViewById(id) ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
    }
}
