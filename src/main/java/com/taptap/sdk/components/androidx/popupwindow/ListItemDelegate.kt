/*
 * A popup window body that is a vertical list: the rows come from setItems and each row class is
 * drawn by the MultiType delegate that the use block registers on the list's adapter.
 */
package com.taptap.sdk.components.androidx.popupwindow

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.taptap.sdk.components.support.popupwindow.AbstractDelegate
import com.taptap.sdk.components.support.popupwindow.CommonPopupWindow

class ListItemDelegate private constructor(
    private val register: (MultiTypeAdapter) -> Unit,
    private val items: List<Any>,
) : AbstractDelegate() {

    class Builder {
        private var register: (MultiTypeAdapter) -> Unit = {}
        private var items: List<Any> = emptyList()

        fun use(register: (MultiTypeAdapter) -> Unit) = apply { this.register = register }

        fun setItems(items: List<Any>) = apply { this.items = items }

        fun build() = ListItemDelegate(register, items)
    }

    override fun onCreateView(inflater: LayoutInflater): View = RecyclerView(inflater.context).apply {
        layoutManager = LinearLayoutManager(inflater.context)
        setBackgroundColor(Color.WHITE)
    }

    override fun onBindHolder(holder: CommonPopupWindow.ViewHolder) {
        val adapter = MultiTypeAdapter(items)
        register(adapter)
        (holder.containerView as RecyclerView).adapter = adapter
    }
}
