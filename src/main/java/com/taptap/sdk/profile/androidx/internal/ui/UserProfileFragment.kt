/*
 * Shows a user profile card as a fragment placed over the activity's content view. newInstance
 * stores the arguments as JSON in the bundle, and onCreate decodes them. onViewCreated attaches
 * the list adapter, starts collecting the shared view model's profile state, and then requests the
 * profile with the decoded ids. A success state records tracking data and diffs new rows into the
 * recycler, while an error finishes the hosting activity.
 */
package com.taptap.sdk.profile.androidx.internal.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.lifecycleScope
import com.taptap.sdk.components.androidx.adapter.core.into
import com.taptap.sdk.components.androidx.adapter.diff.calculateDiff
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.extensions.isLandscape
import com.taptap.sdk.kit.internal.extensions.toPx
import com.taptap.sdk.profile.androidx.databinding.DialogFragmentUserProfileBinding
import com.taptap.sdk.profile.androidx.internal.base.BaseProfileFragment
import com.taptap.sdk.profile.androidx.internal.viewmodel.UserProfileViewModel
import com.taptap.sdk.profile.internal.ui.ActivityTarget
import com.taptap.sdk.profile.internal.ui.IUserProfileDialogFragment
import com.taptap.sdk.profile.internal.ui.UiState
import com.taptap.sdk.profile.support.internal.ui.UserProfileDialogArguments
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

internal class UserProfileFragment :
    BaseProfileFragment(), IUserProfileDialogFragment {
    // Shared with the hosting activity, created through UserProfileFactory
    private val viewModel: UserProfileViewModel by createViewModelLazy(
        UserProfileViewModel::class,
        { requireActivity().viewModelStore },
        { UserProfileFactory() }
    )
    private val trackPage = "user_card"
    override fun getTrackPage(): String {
        return trackPage
    }
    private lateinit var binding: DialogFragmentUserProfileBinding
    private lateinit var dialogArgs: UserProfileDialogArguments
    private lateinit var adapter: com.taptap.sdk.components.androidx.adapter.core.ListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key must match the one written by newInstance. Without it, dialogArgs is never
        // assigned and loadData cannot read it in onViewCreated.
        arguments?.getString("extra_com_taptap_sdk_leaderboard_androidx_user_profile")?.let {
            dialogArgs = Json.decodeFromString(it)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogFragmentUserProfileBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // Sizing runs on every start, after the view has been added to its container and so has
        // layout params to adjust.
        applyWindowSize(binding.root)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = com.taptap.sdk.components.androidx.adapter.core.ListAdapter()
        adapter.into(binding.rcv)

        // Collection starts before the request, so the states the request produces reach updateUI.
        setupObservers()
        loadData()
    }

    private fun applyWindowSize(view: View) {
        val lp = view.layoutParams as ViewGroup.LayoutParams
        // Width is 256 dp in landscape and 300 dp otherwise, converted to pixels. Height wraps the
        // content.
        lp.width = if (isLandscape()) 256f.toPx() else 300f.toPx()
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        view.layoutParams = lp
    }

    private fun setupObservers() {
        // lifecycleScope belongs to the fragment, not its view, so collection stops only when the
        // fragment is destroyed.
        lifecycleScope.launch {
            viewModel.userProfileState.collect { state ->
                updateUI(state, TapTapKit.sdkOptions.screenOrientation)
            }
        }
    }

    /**
     * The argument is following, so a followed user gives "0" and anyone else gives "1".
     */
    private fun hasFollowBtn(inProgress: Boolean): String {
        return if (inProgress) "0" else "1"
    }

    internal fun updateUI(state: UiState<UserProfileState>, screenOrientation: Int) {
        when (state) {
            is UiState.Success -> {
                // Each success overwrites these two keys in the shared tracking context.
                getTrackCtxMap().apply {
                    putAll(
                        mapOf(
                            "card_sdk_user_id" to state.data.sdkUserId,
                            "has_follow_btn" to hasFollowBtn(state.data.following),
                        )
                    )
                }
                // The rows are built with this fragment and the view model passed in, and the new
                // list is diffed against the adapter's current items.
                adapter.calculateDiff(
                    state.data.calculateItems(
                        this,
                        viewModel,
                        screenOrientation,
                    )
                )
            }

            is UiState.Error -> {
                // An error closes the whole hosting activity. Any other state leaves the card as
                // it is.
                hide()
            }

            else -> {

            }
        }
    }

    private fun loadData() {
        viewModel.getUserProfile(dialogArgs.openId, dialogArgs.unionId)
    }

    /**
     * Finishing the activity also removes this fragment, because it lives in that activity's
     * content view.
     */
    override fun hide() {
        requireActivity().finish()
    }

    /**
     * Only an androidx FragmentManager is used, and any other manager is ignored. The transaction
     * replaces whatever fills android.R.id.content, and commit runs it asynchronously.
     */
    override fun show(target: ActivityTarget) {
        target.manager.let {
            if (it is FragmentManager) {
                it.beginTransaction().replace(
                    android.R.id.content,
                    this,
                    TAG
                ).commit()
            }
        }
    }

    companion object {
        private const val TAG = "com_taptap_sdk_leaderboard_androidx_user_profile_dialog_fragment"
        /**
         * The arguments are encoded under the same key that onCreate reads back.
         */
        fun newInstance(arguments: UserProfileDialogArguments): UserProfileFragment {
            return UserProfileFragment().apply {
                this.arguments = Bundle().apply {
                    putString("extra_com_taptap_sdk_leaderboard_androidx_user_profile", Json.encodeToString(arguments))
                }
            }
        }
    }

}
