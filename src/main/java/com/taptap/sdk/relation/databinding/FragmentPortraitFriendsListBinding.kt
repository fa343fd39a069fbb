/*
 * View binding of layout fragment_portrait_friends_list, written by hand in the form a generated binding takes (no binding
 * generator in this build): inflate, bind, root and one field per view id.
 */
package com.taptap.sdk.relation.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.ui.widgets.EmptyTipsView
import com.taptap.sdk.relation.internal.ui.widgets.SearchWidget

/**
 * Mixes one nested binding with three plain views. The private constructor means bind alone
 * assembles them.
 */
internal class FragmentPortraitFriendsListBinding private constructor(
    private val rootView: LinearLayout,
    @JvmField val top: LayoutPortraitFriendsListTopBinding,
    @JvmField val portraitFriendsListSearchWidget: SearchWidget,
    @JvmField val portraitFriendsListRv: RecyclerView,
    @JvmField val portraitFriendsListEmptyContainer: EmptyTipsView,
) : ViewBinding {

    /**
     * Returns the root LinearLayout stored by bind.
     */
    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * Inflates with a null parent and without attaching, then binds.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): FragmentPortraitFriendsListBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentPortraitFriendsListBinding {
            // attachToRoot false keeps the return value the layout root, not the parent.
            val root = inflater.inflate(R.layout.fragment_portrait_friends_list, parent, false)
            if (attachToParent) {
                // Adds the root to parent only on request, and silently skips when parent is null.
                parent?.addView(root)
            }
            return bind(root)
        }

        /**
         * The view with id top is handed to LayoutPortraitFriendsListTopBinding.bind as a plain
         * View. Any checks on its type or children happen there. The remaining three lookups are
         * typed by the constructor parameters.
         */
        @JvmStatic
        fun bind(rootView: View): FragmentPortraitFriendsListBinding = FragmentPortraitFriendsListBinding(
            rootView as LinearLayout,
            LayoutPortraitFriendsListTopBinding.bind(rootView.required(R.id.top)),
            rootView.required(R.id.portrait_friends_list_search_widget),
            rootView.required(R.id.portrait_friends_list_rv),
            rootView.required(R.id.portrait_friends_list_empty_container),
        )

        /**
         * A missing id throws NullPointerException whose message carries the resource name.
         */
        private fun <T : View> View.required(id: Int): T =
            findViewById(id) ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
    }
}
