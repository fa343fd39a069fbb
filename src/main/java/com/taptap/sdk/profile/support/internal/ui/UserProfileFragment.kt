/*
 * Shows a user profile card in the support UserProfileActivity as a platform fragment holding a
 * list of card rows. newInstance stores the arguments as JSON, and onCreate decodes them and makes
 * the view model. Once the view exists, a state listener turns each Success into rows (header,
 * play time, achievements, the leaderboard rank when there is one, then the follow button or,
 * for a followed user, the invite/chat/unfollow row), and the profile is requested. An error
 * closes the activity.
 */
package com.taptap.sdk.profile.support.internal.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.kit.internal.extensions.getColorRes
import com.taptap.sdk.profile.support.internal.adapter.UserProfileAdapter
import com.taptap.sdk.profile.support.internal.adapter.items.AchievementItem
import com.taptap.sdk.profile.support.internal.adapter.items.FollowButtonItem
import com.taptap.sdk.profile.support.internal.adapter.items.GameDurationItem
import com.taptap.sdk.profile.support.internal.adapter.items.HeaderItem
import com.taptap.sdk.profile.support.internal.adapter.items.LeaderboardItem
import com.taptap.sdk.profile.support.internal.adapter.items.RelationItem
import com.taptap.sdk.profile.support.internal.adapter.items.UserProfileItem
import com.taptap.sdk.profile.support.internal.base.BaseProfileFragment
import com.taptap.sdk.profile.support.internal.viewmodel.SimpleUserProfileViewModel
import kotlinx.serialization.json.Json

internal class UserProfileFragment : BaseProfileFragment() {

    /**
     * This name is the page reported in the fragment's exposure and viewing-time tracking.
     */
    override val trackPage: String = "user_card"

    private lateinit var dialogArgs: UserProfileDialogArguments
    private lateinit var viewModel: SimpleUserProfileViewModel
    /**
     * The adapter belongs to the fragment, not the view, so each new RecyclerView from
     * onCreateView is given the same adapter.
     */
    private val adapter = UserProfileAdapter()

    /**
     * The lambda is kept in a field so that the same instance can be removed in onDestroyView. An
     * Error closes the activity, and any other state is ignored.
     */
    private val stateListener: (SimpleUserProfileViewModel.UiState) -> Unit = { state ->
        when (state) {
            is SimpleUserProfileViewModel.UiState.Success -> {
                trackCtxMap["card_sdk_user_id"] = state.data.sdkUserId
                // has_follow_btn is "0" when the player follows this user and "1" otherwise.
                trackCtxMap["has_follow_btn"] = if (state.data.following) "0" else "1"
                adapter.setData(calculateItems(state.data))
            }
            is SimpleUserProfileViewModel.UiState.Error -> hide()
            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments fall back to a default UserProfileDialogArguments. A string that is
        // not valid JSON makes decodeFromString throw.
        dialogArgs = arguments?.getString(ARGUMENTS)?.let { Json.decodeFromString(it) }
            ?: UserProfileDialogArguments()
        // The view model is built directly rather than through a ViewModelProvider. It is
        // therefore not kept across recreation, and onDestroy clears it by hand.
        viewModel = SimpleUserProfileViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The whole view is one RecyclerView built in code, with no layout file.
        return RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(inflater.context)
            adapter = this@UserProfileFragment.adapter
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener is registered before the request starts, so that the updates from this
        // request reach the list.
        viewModel.addStateListener(stateListener)
        // The profile is requested again each time the view is created.
        viewModel.getUserProfile(dialogArgs.openId, dialogArgs.unionId)
    }

    /**
     * Resetting the adapter's exposure lets its rows report exposure again.
     */
    override fun onResetExposure() {
        adapter.resetExposure()
    }

    override fun onDestroyView() {
        // After the view is gone, this listener receives no more states.
        viewModel.removeStateListener(stateListener)
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // onCleared is called here because no ViewModelStore owns this view model.
        viewModel.onCleared()
    }

    private fun calculateItems(state: UserProfileState): List<UserProfileItem> {
        val items = mutableListOf<UserProfileItem>(
            HeaderItem(state, this),
            GameDurationItem(state.spentTips, this),
            AchievementItem(state.hasPlatinum, "${state.completedCount}/${state.achievementsTotal}", this),
        )
        // The rank text uses the same fallback as the androidx card: the display text, then the
        // number, then "-".
        if (state.currentLeaderboardId.isNotEmpty()) {
            val rank = state.currentRankDisplay ?: state.currentRank?.toString() ?: "-"
            items += LeaderboardItem(
                state.currentLeaderboardName,
                rank,
                getColorRes(com.taptap.sdk.common.R.color.tap_sdk_common_gray_08),
                this,
            )
        }
        // Any one of these flags counts as an account that cannot be followed.
        val gone = state.isDeleted || state.isDeactivated || state.isPlayerSelf
        // Only a followed user whose account is neither gone nor the player's own gets the
        // relation row. Every other case, gone or self included, gets FollowButtonItem.
        items += if (state.following && !gone) {
            RelationItem(state, viewModel, this)
        } else {
            FollowButtonItem(state, viewModel, this)
        }
        return items
    }

    /** Closes the profile screen. */
    fun hide() {
        // This finishes the host activity and does nothing once the fragment is detached.
        activity?.finish()
    }

    companion object {
        /**
         * This is the Bundle key that newInstance writes and onCreate reads.
         */
        private const val ARGUMENTS = "extra_com_taptap_sdk_profile_support_user_profile"

        fun newInstance(arguments: UserProfileDialogArguments): UserProfileFragment {
            return UserProfileFragment().apply {
                this.arguments = Bundle().apply {
                    // The arguments are encoded with their explicit serializer, and onCreate
                    // decodes the same string back.
                    putString(ARGUMENTS, Json.encodeToString(UserProfileDialogArguments.serializer(), arguments))
                }
            }
        }
    }
}
