/*
 * Shows the emoji group tab strip and tracks a single selected tab index. Tapping an unselected
 * tab notifies the listener first and then moves the selection. Every tab is redrawn so that only
 * the one matching selectedPos carries the selected state. Each tab's icon is loaded with Glide
 * and cropped to a circle.
 */
package com.taptap.sdk.relation.internal.ui.input

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.model.EmojiList

internal class EmojiTabAdapter: RecyclerView.Adapter<EmojiTabVH>() {
    private val emojiTabList: MutableList<EmojiList> = mutableListOf()
    private var emojiSelectedListener: OnEmojiTabSelectedListener? = null
    /**
     * Starts at 0 and is not clamped; setData does not reset it, so a shorter list can leave no
     * tab selected.
     */
    private var selectedPos = 0

    override fun getItemCount(): Int {
        return emojiTabList.size
    }

    override fun onBindViewHolder(holder: EmojiTabVH, position: Int) {
        val emoji = emojiTabList[position]
        holder.itemView.isSelected = selectedPos == position
        holder.itemView.setOnClickListener {
            // The captured position is the one at bind time; every change calls
            // notifyDataSetChanged, which keeps it current.
            if (selectedPos == position) return@setOnClickListener
            emojiSelectedListener?.onEmojiTabSelected(position)
            selectTab(position)
        }

        Glide.with(holder.itemView.context)
            .load(emoji.icon.url)
            .circleCrop()
            .into(holder.tabImage)
    }

    override fun onCreateViewHolder(
        container: ViewGroup,
        viewType: Int
    ): EmojiTabVH {
        return EmojiTabVH(
            LayoutInflater.from(container.context).inflate(R.layout.item_input_emoji_tab, container, false)
        )
    }

    /**
     * 选中指定位置的tab
     */
    fun selectTab(selectedPos: Int) {
        this.selectedPos = selectedPos
        notifyDataSetChanged()
    }

    /**
     * 设置数据
     */
    fun setData(list: List<EmojiList>) {
        this.emojiTabList.clear()
        this.emojiTabList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * 设置点击事件
     */
    fun setOnEmojiTabSelectedListener(listener: OnEmojiTabSelectedListener) {
        this.emojiSelectedListener = listener
    }
}
