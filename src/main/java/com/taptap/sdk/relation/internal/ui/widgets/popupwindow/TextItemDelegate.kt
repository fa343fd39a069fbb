/*
 * Renders a single-text action row. onCreateViewHolder inflates the row from a Context and caches
 * its TextView. onBindViewHolder sets the title and forwards row clicks, passing the clicked view
 * to the item's callback.
 */
package com.taptap.sdk.relation.internal.ui.widgets.popupwindow

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewDelegate
import com.taptap.sdk.relation.R

internal class TextItemDelegate: ItemViewDelegate<TextItemDelegate.Text, TextItemDelegate.ViewHolder>() {

    data class Text(
        val title: String,
        val onClick: (View) -> Unit = { }
    )

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        val text: TextView = itemView.requireViewById(R.id.tv_button_text)
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.com_taptap_sdk_friends_settings_more_action_listitem, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: Text) {
        holder.text.text = item.title
        // Set again on every bind, so a recycled row never keeps a previous item's callback.
        holder.itemView.setOnClickListener {
            item.onClick(it)
        }
    }
}
