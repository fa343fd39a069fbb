/*
 * Pages a ViewPager2 with one fragment per emoji group. Only the list size is used here: each page
 * fragment is built from its position index alone.
 */
package com.taptap.sdk.relation.internal.ui.input

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.taptap.sdk.relation.internal.model.EmojiList

internal class EmojiPanelAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle
) : FragmentStateAdapter(fragmentManager, lifecycle) {
    private val emojiList = mutableListOf<EmojiList>()

    /**
     * The fragment receives only its index; for example, position 2 yields newInstance(2).
     */
    override fun createFragment(position: Int): Fragment {
        return InputEmojiPanelFragment.newInstance(position)
    }

    override fun getItemCount(): Int {
        return emojiList.size
    }

    /**
     * 设置数据
     */
    fun setData(list: List<EmojiList>) {
        this.emojiList.clear()
        this.emojiList.addAll(list)
        notifyDataSetChanged()
    }
}
