/*
 * View binding of layout fragment_input_dialog, written by hand in the form a generated
 * binding takes (no binding generator in this build): inflate, bind, root and one field per view id.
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
import androidx.viewbinding.ViewBinding
import com.taptap.sdk.relation.R

internal class FragmentInputDialogBinding private constructor(
    private val rootView: LinearLayout,
    @JvmField val inputDialogInputContainer: LinearLayout,
    @JvmField val inputDialogText: EditText,
    @JvmField val inputDialogAddEmoji: ImageView,
    @JvmField val inputDialogAddWidget: ImageView,
    @JvmField val inputDialogSendButton: TextView,
    @JvmField val inputDialogActionContainer: FrameLayout,
) : ViewBinding {

    /**
     * Narrows the return type of ViewBinding.getRoot to LinearLayout, the same type that bind
     * casts the root to.
     */
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): FragmentInputDialogBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentInputDialogBinding {
            // attachToRoot is kept false so inflate returns the layout's own root and not the
            // parent, which bind needs to cast. The parent is still passed so it can supply layout
            // params.
            val root = inflater.inflate(R.layout.fragment_input_dialog, parent, false)
            if (attachToParent) {
                // When parent is null, a true attachToParent quietly adds nothing and the root
                // stays detached.
                parent?.addView(root)
            }
            return bind(root)
        }

        @JvmStatic
        fun bind(rootView: View): FragmentInputDialogBinding = FragmentInputDialogBinding(
            rootView as LinearLayout,
            rootView.required(R.id.input_dialog_input_container),
            rootView.required(R.id.input_dialog_text),
            rootView.required(R.id.input_dialog_add_emoji),
            rootView.required(R.id.input_dialog_add_widget),
            rootView.required(R.id.input_dialog_send_button),
            rootView.required(R.id.input_dialog_action_container),
        )

        /**
         * Throws NullPointerException naming the missing id. T is inferred from the constructor
         * parameter, so a view of another class fails with a cast error at the call site.
         */
        private fun <T : View> View.required(id: Int): T =
            findViewById(id) ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
    }
}
