/*
 * Holds the icon and label views of one action tile, looked up once when the holder is built, so
 * binding only has to set their content.
 */
package com.taptap.sdk.relation.internal.ui.input

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.relation.R

internal class MoreActionItemVH(view: View) : RecyclerView.ViewHolder(view) {
	val widgetIcon: ImageView = view.requireViewById(R.id.input_more_action_icon)
	val widgetName: TextView = view.requireViewById(R.id.input_more_action_name)
}
