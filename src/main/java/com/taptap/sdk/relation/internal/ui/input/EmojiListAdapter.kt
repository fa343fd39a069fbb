/*
 * Shows one emoji page in a RecyclerView, choosing among title, inline and multi cell layouts.
 * getItemViewType maps each Emoji's style, title flag and current orientation to one of five view
 * types. onCreateViewHolder inflates the matching layout into one of three holder classes.
 * onBindViewHolder then fills each cell according to its holder class and forwards taps to the
 * listener. setData replaces the whole list and redraws everything.
 */
package com.taptap.sdk.relation.internal.ui.input

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.taptap.sdk.kit.internal.extensions.isLandscape
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.extensions.getUrl
import com.taptap.sdk.relation.internal.extensions.parseEmoji
import com.taptap.sdk.relation.internal.model.Emoji

/**
 * Emoji 列表 Adapter
 * 支持人像/横屏、multi/inline 布局
 */
internal class EmojiListAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Filled by copying elements in setData, so later changes to the caller's list are not seen
     * until setData is called again.
     */
    private val emojiList = mutableListOf<Emoji>()
    private var itemClickListener: OnEmojiItemClickListener? = null

    override fun getItemViewType(position: Int): Int {
        val item = emojiList[position]
        // Only the exact string "inline" selects single-item cells; any other style, including an
        // empty one, gets the multi layouts.
        val isInline = item.style == "inline"

        return when {
            // The title check comes first, so an inline title is a title cell in both
            // orientations; a non-inline item with isEmojiTitle set still gets a multi cell.
            isInline && item.isEmojiTitle -> {
                VIEW_TYPE_SINGLE_TITLE
            }
            // Orientation is read on every call, so the landscape and portrait variants are
            // separate view types and their holders are never reused for each other.
            isInline && isLandscape() -> {
                VIEW_TYPE_SINGLE_LANDSCAPE
            }
            isInline && !isLandscape() -> {
                VIEW_TYPE_SINGLE_PORTRAIT
            }
            !isInline && isLandscape() -> {
                VIEW_TYPE_MULTI_LANDSCAPE
            }
            else -> {
                VIEW_TYPE_MULTI_PORTRAIT
            }
        }
    }

    override fun getItemCount(): Int {
        return emojiList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val emoji = emojiList[position]
        when (holder) {
            is SingleEmojiTitleVH -> {
                holder.singleEmojiTitle.text = emoji.name
            }

            is SingleEmojiItemVH -> {
                parseEmoji(holder.singleEmojiImage, emoji.identifier)
                // The listener is read at click time, so a listener set after binding still
                // receives taps; title cells get no click handler at all.
                holder.itemView.setOnClickListener {
                    itemClickListener?.onEmojiItemClick(emoji)
                }
            }

            is MultiEmojiItemVH -> {
                // Multi cells load a remote image through Glide, while single cells resolve the
                // identifier with parseEmoji.
                Glide.with(holder.itemView.context).load(emoji.image.getUrl())
                    .into(holder.multiEmojiImage)
                holder.itemView.setOnClickListener {
                    itemClickListener?.onEmojiItemClick(emoji)
                }
            }
        }
    }

    override fun onCreateViewHolder(
        container: ViewGroup, viewType: Int
    ): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder = when (viewType) {
            VIEW_TYPE_SINGLE_TITLE -> {
                SingleEmojiTitleVH(
                    LayoutInflater.from(container.context)
                        .inflate(R.layout.item_single_emoji_title, container, false)
                )
            }

            VIEW_TYPE_SINGLE_LANDSCAPE -> {
                SingleEmojiItemVH(
                    LayoutInflater.from(container.context)
                        .inflate(R.layout.item_single_emoji_landscape, container, false)
                )
            }

            VIEW_TYPE_SINGLE_PORTRAIT -> {
                SingleEmojiItemVH(
                    LayoutInflater.from(container.context)
                        .inflate(R.layout.item_single_emoji_portrait, container, false)
                )
            }

            VIEW_TYPE_MULTI_LANDSCAPE -> {
                MultiEmojiItemVH(
                    LayoutInflater.from(container.context)
                        .inflate(R.layout.item_multi_emoji_landscape, container, false)
                )
            }

            VIEW_TYPE_MULTI_PORTRAIT -> {
                MultiEmojiItemVH(
                    LayoutInflater.from(container.context)
                        .inflate(R.layout.item_multi_emoji_portrait, container, false)
                )
            }

            else -> SingleEmojiTitleVH(View(container.context))
        }
        return holder
    }

    /**
     * 设置数据
     */
    fun setData(list: List<Emoji>) {
        this.emojiList.clear()
        this.emojiList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * 设置点击事件
     */
    fun setEmojiItemClickListener(listener: OnEmojiItemClickListener) {
        this.itemClickListener = listener
    }

    /**
     * These keys are compared only between getItemViewType and onCreateViewHolder.
     */
    companion object {
        private const val VIEW_TYPE_SINGLE_TITLE = 0
        private const val VIEW_TYPE_SINGLE_LANDSCAPE = 1
        private const val VIEW_TYPE_SINGLE_PORTRAIT = 2
        private const val VIEW_TYPE_MULTI_LANDSCAPE = 3
        private const val VIEW_TYPE_MULTI_PORTRAIT = 4
    }
}
