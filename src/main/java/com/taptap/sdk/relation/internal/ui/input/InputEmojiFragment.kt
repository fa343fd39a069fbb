/*
 * Hosts the emoji picker: a ViewPager2 of emoji pages above a horizontal tab strip, both filled
 * from the same emojiGroup list in MessengerDataStore so that a tab index and a page index always
 * mean the same group. Swiping a page selects and scrolls to the matching tab, and tapping a tab
 * moves the pager. The pager's height is set once, just before its first draw, from the screen
 * size and orientation. The pages themselves come from EmojiPanelAdapter, which is bound to this
 * fragment's child fragment manager and lifecycle.
 */
package com.taptap.sdk.relation.internal.ui.input

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.doOnPreDraw
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.widget.ViewPager2
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.extensions.isLandscape
import com.taptap.sdk.kit.internal.utils.getScreenHeight
import com.taptap.sdk.kit.internal.utils.getScreenWidth
import com.taptap.sdk.relation.databinding.FragmentInputEmojiBinding
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.base.BaseMessengerFragment
import com.taptap.sdk.relation.internal.datastore.MessengerDataStore
import com.taptap.sdk.ui.arch.LifecycleAwareViewBinding
import com.taptap.sdk.ui.arch.inflateByReflect

internal class InputEmojiFragment : BaseMessengerFragment() {

    override val trackPage = ""

    private val binding: FragmentInputEmojiBinding by LifecycleAwareViewBinding {
        inflateByReflect(FragmentInputEmojiBinding::class.java)
    }
    private val emojiTabAdapter = EmojiTabAdapter()
    /**
     * Built lazily, on first use in onViewCreated, so the child fragment manager and lifecycle are
     * read only once the fragment is attached.
     */
    private val emojiPanelAdapter: EmojiPanelAdapter by lazy {
        EmojiPanelAdapter(childFragmentManager, lifecycle)
    }

    override fun initElementTrackers() {
        // Does nothing when there is no view yet; otherwise it tags the root view with the id of
        // the friend currently being chatted with.
        view?.let {
            registerElementTracker(
                it,
                "message_detail",
                "emoji_block",
                mutableMapOf(
                    "message_obj_type" to "userMsg",
                    "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId
                )
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = binding.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Panel height: half of the shorter screen side in landscape, a third of the screen height otherwise
        if (isLandscape()) {
            // doOnPreDraw runs once, after measuring, so measuredHeight is real. For example, a
            // measured height of 900 on a 2340x1080 screen gives min(900, 1080/2) = 540.
            binding.inputEmojiVp.doOnPreDraw {
                it.layoutParams = it.layoutParams.apply {
                    height = minOf(
                        it.measuredHeight,
                        minOf(getScreenHeight(TapTapKit.context), getScreenWidth(TapTapKit.context)) / 2
                    )
                }
            }
        } else {
            // In portrait the measured height is ignored: a 2340-pixel-tall screen gives a fixed
            // 780.
            binding.inputEmojiVp.doOnPreDraw {
                it.layoutParams = it.layoutParams.apply {
                    height =
                        getScreenHeight(TapTapKit.context) / 3
                }
            }
        }

        with(MessengerDataStore) {
            // The pages are filled before the adapter is attached, so the pager's first layout
            // already has every group.
            emojiPanelAdapter.setData(emojiGroup.list)
            binding.inputEmojiVp.adapter = emojiPanelAdapter

            binding.inputEmojiTabRv.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // When a tab is tapped, the tab listener calls setCurrentItem, which fires this
            // callback, so selectTab also runs for tab taps.
            binding.inputEmojiVp.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    emojiTabAdapter.selectTab(position)
                    binding.inputEmojiTabRv.smoothScrollToPosition(position)
                }
            })
            binding.inputEmojiTabRv.adapter = emojiTabAdapter
            emojiTabAdapter.setData(emojiGroup.list)
            binding.inputEmojiTabRv.addItemDecoration(EmojiTabItemDecoration())
            binding.inputEmojiTabRv.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // Tab positions map straight to pager positions because both adapters received the
            // same list.
            emojiTabAdapter.setOnEmojiTabSelectedListener(object : OnEmojiTabSelectedListener {
                override fun onEmojiTabSelected(position: Int) {
                    binding.inputEmojiVp.setCurrentItem(position)
                }
            })
        }
    }
}
