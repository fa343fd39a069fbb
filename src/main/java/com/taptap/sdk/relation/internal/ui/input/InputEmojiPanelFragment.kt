/*
 * Shows one emoji group as a grid, where the group is chosen by the position passed to
 * newInstance. Cell width and padding depend on whether the group's style is "inline" and on
 * orientation, and together they fix the column count. For the first inline group, the list starts
 * with the recently used emojis, framed by two full-width title rows. onCreate must read the
 * position and style before onViewCreated uses them. A clicked emoji is emitted through the
 * activity's selectEmoji flow, and inline emojis are also recorded as recently used.
 */
package com.taptap.sdk.relation.internal.ui.input

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.taptap.sdk.kit.internal.extensions.isLandscape
import com.taptap.sdk.kit.internal.extensions.toPx
import com.taptap.sdk.kit.internal.utils.getScreenWidth
import com.taptap.sdk.relation.databinding.FragmentEmojiPanelBinding
import com.taptap.sdk.relation.internal.base.BaseMessengerFragment
import com.taptap.sdk.relation.internal.datastore.MessengerDataStore
import com.taptap.sdk.relation.internal.model.Emoji
import com.taptap.sdk.ui.arch.LifecycleAwareViewBinding
import com.taptap.sdk.ui.arch.inflateByReflect
import kotlinx.coroutines.launch

internal class InputEmojiPanelFragment : BaseMessengerFragment() {

    override val trackPage = ""

    private val binding: FragmentEmojiPanelBinding by LifecycleAwareViewBinding {
        inflateByReflect(FragmentEmojiPanelBinding::class.java)
    }
    private val emojiAdapter = EmojiListAdapter()

    // Number of grid columns that fit the screen width for the current emoji cell size
    private fun calculateSpanCount(): Int {
        // Cell widths in dp are 40 or 48 for inline emojis and 72 or 88 for the others, with the
        // smaller value used in landscape.
        val emojiWidth = when {
            isLandscape() && isSingleEmoji() -> 40f.toPx()
            !isLandscape() && isSingleEmoji() -> 48f.toPx()
            isLandscape() && !isSingleEmoji() -> 72f.toPx()
            else -> 88f.toPx()
        }
        // The padding must already be set, and onViewCreated does this first. For example, a
        // 1080-pixel width minus 36+36 padding, divided by a 144-pixel cell, gives 7 columns,
        // rounded down by integer division.
        return (getScreenWidth(context!!) - binding.emojiRv.paddingLeft - binding.emojiRv.paddingRight) / emojiWidth
    }

    private var position: Int = 0
    /**
     * The default applies only until onCreate replaces it with the group's style.
     */
    private var emojiType: String = "inline"

    private fun isSingleEmoji() = emojiType == "inline"

    /**
     * The same list instance is passed to the adapter, and the span lookup indexes it by adapter
     * position.
     */
    private var emojiList: MutableList<Emoji> = mutableListOf()

    private fun updateEmojiList() {
        with(emojiList) {
            // The list is rebuilt from scratch on every call, so repeated calls never stack the
            // recent entries twice.
            clear()
            val emojiList = MessengerDataStore.emojiGroup.list
            val emojiGroup = emojiList[position]
            val recentUsed = MessengerDataStore.recentUsedEmoji
            // The first inline group is prefixed with the recently used emojis and section titles
            if (recentUsed.isNotEmpty() && emojiType == "inline" && position == 0) {
                // Because each insert goes to index 0, the final order is the first title, the
                // recent emojis, the second title, then the group's items. For example, 3 recent
                // emojis and a group of 20 give 25 rows.
                add(0, Emoji(name = "全部表情", isEmojiTitle = true))
                addAll(0, MessengerDataStore.recentUsedEmoji)
                add(0, Emoji(name = "最近使用", isEmojiTitle = true))
            }
            addAll(emojiGroup.items)
            emojiAdapter.setData(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing bundle or key falls back to group 0. The position must be a valid index into
        // emojiGroup.list, or the next line throws.
        position = arguments?.getInt("KEY_EMOJI_POSITION", 0) ?: 0
        emojiType = MessengerDataStore.emojiGroup.list[position].style
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = binding.root

    /**
     * The list is rebuilt when the page becomes visible again, so newly used emojis show up in the
     * recent section.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden && isAdded) {
            updateEmojiList()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isLandscape()) {
            binding.emojiRv.setPadding(40f.toPx(), 16f.toPx(), 40f.toPx(), 0)
        } else {
            val rvPadding = if (isSingleEmoji()) 12f.toPx() else 4f.toPx()
            binding.emojiRv.setPadding(
                rvPadding, 12f.toPx(), rvPadding, 0
            )
        }
        // The column count is computed once per view, after padding is applied.
        val spanCount = calculateSpanCount()
        val layoutManager = GridLayoutManager(context, spanCount)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Title rows take the whole row, and emojis take one cell each.
                return if (emojiList[position].isEmojiTitle) {
                    spanCount
                } else {
                    1
                }
            }
        }
        binding.emojiRv.adapter = emojiAdapter
        binding.emojiRv.layoutManager = layoutManager
        emojiAdapter.setEmojiItemClickListener(object : OnEmojiItemClickListener {
            override fun onEmojiItemClick(item: Emoji) {
                if (item.style == "inline") {
                    // Only inline emojis are recorded as recently used, together with the current
                    // column count.
                    MessengerDataStore.addUsedEmoji(item, spanCount)
                }
                // emit suspends, so it runs in a coroutine tied to this fragment's lifecycle.
                lifecycleScope.launch {
                    activityViewModel.selectEmoji.emit(item)
                }
            }
        })
        updateEmojiList()
    }

    companion object {

        /**
         * The position is kept in the arguments bundle, so onCreate can read it again when the
         * fragment is recreated.
         */
        fun newInstance(position: Int): InputEmojiPanelFragment {
            val fragment = InputEmojiPanelFragment()
            val args = Bundle()
            args.putInt("KEY_EMOJI_POSITION", position)
            fragment.arguments = args
            return fragment
        }
    }
}
