/*
 * Shows a paged list of apply-list users with follow and unfollow buttons, backed by the shared
 * activityViewModel. onViewCreated wires the back button and a one-time tips banner, then waits
 * 300 ms before initApplyList sets up the RecyclerView and requests the first page. Page data
 * never comes through requestCallback: it only stores the paging cursor and ends the load-more
 * state. The items reach the adapter through the view model flows collected in registerObservers.
 * Follow actions go from the adapter to the view model, and the results come back through flows to
 * the adapter.
 */
package com.taptap.sdk.relation.internal.ui.portrait.applylist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.kit.internal.utils.KVUtil
import com.taptap.sdk.relation.databinding.FragmentPortraitApplyListBinding
import com.taptap.sdk.relation.internal.FriendsFollowActionCallback
import com.taptap.sdk.relation.internal.base.BaseMessengerFragment
import com.taptap.sdk.relation.internal.model.FriendsApplyList
import com.taptap.sdk.relation.internal.model.FriendsApplyListItem
import com.taptap.sdk.ui.arch.LifecycleAwareViewBinding
import com.taptap.sdk.ui.arch.inflateByReflect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

internal class PortraitApplyListFragment : BaseMessengerFragment() {
    /**
     * The binding is inflated by reflection on first access and tied to the fragment lifecycle, so
     * onCreateView simply returns its root.
     */
    private val binding by LifecycleAwareViewBinding<PortraitApplyListFragment, FragmentPortraitApplyListBinding> {
        this.inflateByReflect(FragmentPortraitApplyListBinding::class.java)
    }

    override val trackPage: String = "friend_list"

    private val applyListAdapter = PortraitApplyListAdapter(this)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.portraitApplyListBack.setOnClickListener {
            // If the fragment is detached and there is no activity, the click does nothing.
            val activity = activity ?: return@setOnClickListener
            // The fragment pops itself when it was pushed onto the back stack, and otherwise
            // closes the hosting activity.
            if (activity.supportFragmentManager.backStackEntryCount > 0) {
                activity.supportFragmentManager.popBackStack()
            } else {
                activity.finish()
            }
        }
        // The stored flag defaults to 0, so the tips show until the user confirms once and 1 is
        // persisted.
        if (KVUtil.getInt(
                "KEY_APPLY_TIPS_SHOWN", 0
            ) > 0
        ) {
            binding.portraitApplyListTipsContainer.gone()
        } else {
            binding.portraitApplyListTipsContainer.visible()
            binding.portraitApplyListTipsConfirm.setOnClickListener {
                KVUtil.putInt("KEY_APPLY_TIPS_SHOWN", 1)
                binding.portraitApplyListTipsContainer.gone()
            }
        }
        view.postDelayed({
            initApplyList()
        }, 300)
    }

    /**
     * Holds the cursor from the last successful page so that load-more can request the page after
     * it.
     */
    private var nextPage = ""
    private val requestCallback = object : TapTapCallback<FriendsApplyList> {
        override fun onSuccess(result: FriendsApplyList) {
            nextPage = result.nextPage
            // A non-empty cursor tells the list that more pages remain and keeps load-more
            // enabled.
            binding.portraitApplyListRv.finishLoadMore(result.nextPage.isNotEmpty())
        }

        override fun onFail(exception: TapTapException) {
            // Ends the loading state and keeps load-more enabled while a stored cursor remains,
            // so a failed page can be requested again.
            binding.portraitApplyListRv.finishLoadMore(nextPage.isNotEmpty())
        }
    }

    private fun initApplyList() {
        // The first fetch leaves out the cursor, and its items arrive through friendsApplyList
        // rather than this callback.
        activityViewModel.fetchApplyList(callback = requestCallback)
        binding.portraitApplyListRv.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        binding.portraitApplyListRv.adapter = applyListAdapter

        applyListAdapter.setFollowActionCallback(object : FriendsFollowActionCallback {
            override fun onFollowUser(user: FriendsApplyListItem) {
                activityViewModel.followUser(user.info.sdkUserId, "friend_list")
            }

            override fun onUnfollowUser(user: FriendsApplyListItem) {
                activityViewModel.unfollowUser(user.info.sdkUserId, "friend_list")
            }
        })

        binding.portraitApplyListRv.setActionEnable(true)
        // Each load-more request sends the stored cursor, and the extra items arrive through
        // appendFriendsApplyList.
        binding.portraitApplyListRv.onLoadMore = {
            activityViewModel.fetchApplyList(nextPage, requestCallback)
        }
    }

    /**
     * The collectors run in the fragment lifecycleScope, one coroutine per flow.
     */
    override fun registerObservers(): Unit = with(lifecycleScope) {
        launch {
            activityViewModel.friendsApplyList.collectLatest {
                // An empty first page swaps the list for the empty-state view instead of clearing
                // the adapter.
                if (it.list.isEmpty()) {
                    binding.portraitApplyListEmptyTips.setTipsType(3)
                    binding.portraitApplyListEmptyTips.visible()
                    binding.portraitApplyListRv.gone()
                } else {
                    binding.portraitApplyListEmptyTips.gone()
                    binding.portraitApplyListRv.visible()
                    applyListAdapter.setData(it.list)
                }
            }
        }
        launch {
            activityViewModel.followResult.collect {
                // The adapter is updated only when the result confirms the new state, so following
                // must be true here and false for an unfollow.
                if (it.following) {
                    applyListAdapter.onUserFollowed(it)
                }
            }
        }
        launch {
            activityViewModel.unfollowResult.collect {
                if (!it.following) {
                    applyListAdapter.onUserUnfollowed(it)
                }
            }
        }
        launch {
            // Appended pages are added after the existing rows instead of replacing them.
            activityViewModel.appendFriendsApplyList.collectLatest {
                applyListAdapter.addData(it)
            }
        }
    }
}
