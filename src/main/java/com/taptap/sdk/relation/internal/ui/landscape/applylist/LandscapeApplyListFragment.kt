/*
 * Shows a landscape list of apply-list entries using the shared activity view model. It requests
 * the first page when the view is created. Further pages load with a stored cursor. Follow and
 * unfollow taps go back to the view model. Results arrive as view model flows, collected in
 * registerObservers. A full list either replaces the adapter data or shows an empty state.
 * Appended pages are added to the adapter, and follow results update single rows. A tips banner
 * stays hidden for good once its confirm button stores a flag.
 */
package com.taptap.sdk.relation.internal.ui.landscape.applylist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.kit.internal.utils.KVUtil
import com.taptap.sdk.relation.databinding.FragmentLandscapeApplyListBinding
import com.taptap.sdk.relation.internal.FriendsFollowActionCallback
import com.taptap.sdk.relation.internal.base.BaseMessengerFragment
import com.taptap.sdk.relation.internal.model.FriendsApplyList
import com.taptap.sdk.relation.internal.model.FriendsApplyListItem
import com.taptap.sdk.ui.arch.viewBinding
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

internal class LandscapeApplyListFragment : BaseMessengerFragment() {
    private val binding by viewBinding<FragmentLandscapeApplyListBinding>()
    private val applyListAdapter = LandscapeApplyListAdapter(this)
    /**
     * Paging cursor taken from the last load-more response; it starts empty and is replaced on
     * every successful load-more.
     */
    private var nextPage = ""

    private val requestCallback = object : TapTapCallback<FriendsApplyList> {
        override fun onCancel() {
            super.onCancel()
        }

        override fun onSuccess(result: FriendsApplyList) {
            nextPage = result.nextPage
            // Tells the list whether the response returned a non-empty cursor, so an empty cursor
            // ends further loading.
            binding.landscapeApplyListRv.finishLoadMore(result.nextPage.isNotEmpty())
        }

        override fun onFail(exception: TapTapException) {
            // Ends the loading state but keeps loading enabled, so the same cursor can be retried.
            binding.landscapeApplyListRv.finishLoadMore(true)
        }
    }

    override val trackPage: String
        get() = "friend_list"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = binding.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.landscapeApplyListClose.setOnClickListener { this.activity?.finish() }

        with(activityViewModel) {
            // Requests the first page without a cursor or callback; its items come back through
            // the friendsApplyList flow, not through requestCallback.
            fetchApplyList()

            with(binding.landscapeApplyListRv) {
                layoutManager = LinearLayoutManager(this@LandscapeApplyListFragment.context, RecyclerView.VERTICAL, false)
                adapter = applyListAdapter
            }
            // Row buttons call back here, and the fragment forwards each user's sdkUserId to the
            // view model with the same page tag as trackPage.
            applyListAdapter.setFollowActionCallback(object : FriendsFollowActionCallback {
                override fun onFollowUser(user: FriendsApplyListItem) {
                    followUser(user.info.sdkUserId, "friend_list")
                }

                override fun onUnfollowUser(user: FriendsApplyListItem) {
                    unfollowUser(
                        user.info.sdkUserId,
                        "friend_list"
                    )
                }

            })

            // The banner shows only while the stored value is 0. After confirm stores 1, later
            // views skip it.
            if (KVUtil.getInt("KEY_APPLY_TIPS_SHOWN", 0) > 0) {
                binding.landscapeApplyListTipsContainer.gone()
            } else {
                binding.landscapeApplyListTipsContainer.visible()
                binding.landscapeApplyListTipsConfirm.setOnClickListener {
                    KVUtil.putInt("KEY_APPLY_TIPS_SHOWN", 1)
                    binding.landscapeApplyListTipsContainer.gone()
                }
            }

            binding.landscapeApplyListRv.setActionEnable(true)
            // Each load-more sends the current cursor and uses requestCallback to update it. The
            // extra items arrive separately through appendFriendsApplyList.
            binding.landscapeApplyListRv.onLoadMore = {
                activityViewModel.fetchApplyList(
                    nextPage,
                    requestCallback
                )
            }
        }
    }

    override fun registerObservers() {
        with(activityViewModel) {
            lifecycleScope.launch {
                friendsApplyList.collectLatest {
                    // An empty list hides the recycler and shows the empty-tips view instead. A
                    // non-empty list replaces all adapter data.
                    if (it.list.isEmpty()) {
                        binding.landscapeApplyListEmptyTips.setTipsType(3)
                        binding.landscapeApplyListEmptyTips.visible()
                        binding.landscapeApplyListRv.gone()
                    } else {
                        binding.landscapeApplyListEmptyTips.gone()
                        binding.landscapeApplyListRv.visible()
                        applyListAdapter.setData(it.list)
                    }
                }
            }

            lifecycleScope.launch {
                followResult.collectLatest {
                    // Only results that report following=true update a row. unfollowResult below
                    // is the mirror case and reacts only when following is false.
                    if (it.following) {
                        applyListAdapter.onUserFollowed(it)
                    }
                }
            }

            lifecycleScope.launch {
                unfollowResult.collectLatest {
                    if (!it.following) {
                        applyListAdapter.onUserUnfollowed(it)
                    }
                }
            }

            lifecycleScope.launch {
                // Appended pages are added after the existing rows rather than replacing them.
                appendFriendsApplyList.collectLatest {
                    applyListAdapter.addData(it)
                }
            }
        }
    }

    companion object {
        /**
         * The constructor stays public so the framework can recreate the fragment; callers use
         * this.
         */
        fun newInstance(): LandscapeApplyListFragment = LandscapeApplyListFragment()
    }
}
