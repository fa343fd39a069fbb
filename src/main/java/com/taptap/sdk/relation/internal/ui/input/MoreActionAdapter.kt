/*
 * Feeds the fixed two-tile action row: a camera tile of type 1 and a gallery tile of type 2, each
 * with an icon and a label. Binding copies the item at a position into MoreActionItemVH. A click
 * looks up the holder's current position in the same list and passes the view and that item to the
 * listener the fragment set.
 */
package com.taptap.sdk.relation.internal.ui.input

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.model.AddWidgetItem

internal class MoreActionAdapter : RecyclerView.Adapter<MoreActionItemVH>() {
	private val actionList = arrayListOf<AddWidgetItem>(
		AddWidgetItem(
			1,
			R.drawable.add_widget_camera,
			"拍照"
		),
		AddWidgetItem(
			2,
			R.drawable.add_widget_gallery, "相册"
		),
	)

	private var onItemClickListener: OnItemClickListener? = null

	override fun getItemCount(): Int {
		return actionList.size
	}

	fun setOnItemClickListener(listener: OnItemClickListener) {
		onItemClickListener = listener
	}

	override fun onBindViewHolder(holder: MoreActionItemVH, position: Int) {
		val item = actionList[position]
		holder.widgetName.text = item.widgetName
		holder.widgetIcon.setImageResource(item.widgetIcon)
	}

	override fun onCreateViewHolder(
		parent: ViewGroup,
		viewType: Int
	): MoreActionItemVH {
		val vh = MoreActionItemVH(
			LayoutInflater.from(
				parent.context
			).inflate(
				R.layout.item_input_more_action,
				parent,
				false
			)
		).apply {
			// The listener field is read when the click happens, so a listener set after holders
			// exist still gets clicks; with none set the click does nothing.
			itemView.setOnClickListener { v ->
				val adapterPosition = bindingAdapterPosition
				onItemClickListener?.onItemClick(v, actionList[adapterPosition])
			}
		}
		return vh
	}
}
