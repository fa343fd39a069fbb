/*
 * Caches one row's avatar and three text views, looked up once when the holder is created, so
 * binding code can reuse them.
 */
package com.taptap.sdk.relation.internal.ui.portrait.applylist

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.relation.R

class PortraitApplyListVH(view: View): RecyclerView.ViewHolder(view) {
    /**
     * The inflated row must contain every id, because a null lookup assigned to these non-null
     * fields throws at construction.
     */
    val avatar: ImageView = view.requireViewById(R.id.portrait_apply_list_avatar)
    val name: TextView = view.requireViewById(R.id.portrait_apply_list_name)
    val from: TextView = view.requireViewById(R.id.portrait_apply_list_follow_from)
    val followText: TextView = view.requireViewById(R.id.portrait_apply_list_follow_text)
}
