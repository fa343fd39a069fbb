/*
 * Renders a row with a title and a switch, bound to a mutable Toggle. onCreateViewHolder inflates
 * the row and caches its views. onBindViewHolder shows the Toggle's state, then writes switch
 * changes back into the Toggle before it notifies the callback.
 */
package com.taptap.sdk.relation.internal.ui.widgets.popupwindow

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.taptap.sdk.components.androidx.toggle.SwitchButton
import com.taptap.sdk.relation.R

internal class ToggleItemDelegate: ItemViewBinder<ToggleItemDelegate.Toggle, ToggleItemDelegate.ViewHolder>() {

    data class Toggle(
        val title: String,
        var isChecked: Boolean,
        val onCheckChanged: (Boolean) -> Unit = { }
    )

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        val title: TextView = itemView.requireViewById(R.id.tv_toggle_title)
        val toggle: SwitchButton = itemView.requireViewById(R.id.switch_toggle)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val itemView = inflater.inflate(R.layout.com_taptap_sdk_friends_settings_toggle_listitem, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        item: Toggle
    ) {
        holder.title.text = item.title
        holder.toggle.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener{
            override fun onCheckedChanged(view: SwitchButton, isChecked: Boolean) {
                if (item.isChecked == isChecked) return
                // Stored first, so item.isChecked already matches the switch when onCheckChanged
                // runs.
                item.isChecked = isChecked
                item.onCheckChanged(isChecked)
            }
        })
        holder.toggle.isChecked = item.isChecked
    }
}
