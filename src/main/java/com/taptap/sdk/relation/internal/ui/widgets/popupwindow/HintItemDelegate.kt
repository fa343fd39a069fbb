/*
 * Renders a row that shows a title and a hint. onCreateViewHolder inflates the row layout and
 * caches its views in ViewHolder. onBindViewHolder copies a Hint's title and hint into those views
 * and sends row clicks to the Hint's callback.
 */
package com.taptap.sdk.relation.internal.ui.widgets.popupwindow

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.taptap.sdk.relation.R

internal class HintItemDelegate: ItemViewBinder<HintItemDelegate.Hint, HintItemDelegate.ViewHolder>() {

    data class Hint(
        val title: String,
        val hint: String,
        val onClick: () -> Unit = { }
    )

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

         val icon: ImageView = itemView.requireViewById(R.id.iv_button_icon)
         val text: TextView = itemView.requireViewById(R.id.tv_button_text)
         val action: TextView = itemView.requireViewById(R.id.tv_button_action)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val itemView = inflater.inflate(R.layout.com_taptap_sdk_friends_settings_more_listitem, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: Hint) {
        holder.text.text = item.title
        holder.action.text = item.hint
        // A new listener is set on every bind, so a recycled row calls the current item's callback
        // and not a previous one's.
        holder.itemView.setOnClickListener {
            item.onClick()
        }
    }
}
