/*
 * View binding of layout fragment_portrait_apply_list, written by hand in the form a generated binding takes (no binding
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
import com.taptap.sdk.relation.internal.ui.widgets.EmptyTipsView
import com.taptap.sdk.relation.internal.ui.widgets.RefreshLoadRecyclerView

/**
 * Five views found once in bind. The back control is typed as TextView, so the layout must use a
 * TextView, or a subclass of it, at portrait_apply_list_back.
 */
internal class FragmentPortraitApplyListBinding private constructor(
    private val rootView: LinearLayout,
    @JvmField val portraitApplyListBack: TextView,
    @JvmField val portraitApplyListTipsContainer: LinearLayout,
    @JvmField val portraitApplyListTipsConfirm: TextView,
    @JvmField val portraitApplyListRv: RefreshLoadRecyclerView,
    @JvmField val portraitApplyListEmptyTips: EmptyTipsView,
) : ViewBinding {

    /**
     * Narrowed override of ViewBinding.getRoot returning the bound LinearLayout.
     */
    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * Delegates with a null parent and false, leaving the root unattached.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): FragmentPortraitApplyListBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentPortraitApplyListBinding {
            // The parent is given only for layout params. attachToRoot stays false so the returned
            // view is this layout's root.
            val root = inflater.inflate(R.layout.fragment_portrait_apply_list, parent, false)
            if (attachToParent) {
                // A true attachToParent with a null parent adds nothing, and no error is raised.
                parent?.addView(root)
            }
            return bind(root)
        }

        /**
         * The cast fails for a non-LinearLayout root. The five lookups then run in order, so a
         * missing portrait_apply_list_rv throws after back, tips container and tips confirm have
         * already been found.
         */
        @JvmStatic
        fun bind(rootView: View): FragmentPortraitApplyListBinding = FragmentPortraitApplyListBinding(
            rootView as LinearLayout,
            rootView.required(R.id.portrait_apply_list_back),
            rootView.required(R.id.portrait_apply_list_tips_container),
            rootView.required(R.id.portrait_apply_list_tips_confirm),
            rootView.required(R.id.portrait_apply_list_rv),
            rootView.required(R.id.portrait_apply_list_empty_tips),
        )

        /**
         * Turns a null findViewById result into a NullPointerException that names the id's
         * resource.
         */
        private fun <T : View> View.required(id: Int): T =
            findViewById(id) ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
    }
}
