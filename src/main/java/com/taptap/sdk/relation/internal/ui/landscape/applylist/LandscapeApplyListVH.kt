/*
 * Holds one row's four views, found once per inflated row so binding can reuse them; each id must
 * exist in the layout, or the non-null assignment fails during construction.
 */
package com.taptap.sdk.relation.internal.ui.landscape.applylist

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.relation.R

internal class LandscapeApplyListVH(view: View) : RecyclerView.ViewHolder(view) {

    val avatar: ImageView = view.requireViewById(R.id.landscape_apply_list_avatar)
    val name: TextView = view.requireViewById(R.id.landscape_apply_list_name)
    val from: TextView = view.requireViewById(R.id.landscape_apply_list_follow_from)
    val followText: TextView = view.requireViewById(R.id.landscape_apply_list_follow_text)

}
