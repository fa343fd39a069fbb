/*
 * Shows the current user's friends in a landscape list and lets them pick friends, narrow the list
 * by name, and send each picked friend an invite message. Rows come from MessengerDataStore. The
 * cached friendsList_2 is used when it has entries; otherwise the friendsList flow is collected
 * once a fetch starts. Picking or unpicking a row in inviteListAdapter is mirrored into the
 * horizontal sendListAdapter tray through OnSelectedListener callbacks that run in both
 * directions. The send button reads inviteListAdapter.getSelectedList() and makes one
 * sendSharingMessage call per friend, using a team invite when a team id was passed in. The
 * keyboard callback is registered in onViewCreated and must be unregistered in onDestroyView.
 */
package com.taptap.sdk.relation.internal.ui.landscape.invitelist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.isVisible
import com.taptap.sdk.kit.internal.extensions.showToast
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.databinding.FragmentLandscapeInviteListBinding
import com.taptap.sdk.relation.internal.KeyboardChangeCallback
import com.taptap.sdk.relation.internal.RelationTracker
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.base.BaseMessengerFragment
import com.taptap.sdk.relation.internal.datastore.MessengerDataStore
import com.taptap.sdk.relation.internal.extensions.getTrackMessageType
import com.taptap.sdk.relation.internal.extensions.runOnMainWithDelay
import com.taptap.sdk.relation.internal.model.Extra
import com.taptap.sdk.relation.internal.model.FriendsListItem
import com.taptap.sdk.relation.internal.model.MessageParams
import com.taptap.sdk.relation.internal.model.MessageSharingReq
import com.taptap.sdk.relation.internal.model.SendSharingMessageResult
import com.taptap.sdk.relation.internal.track.InvitePlaySendBtnClickEvent
import com.taptap.sdk.relation.internal.track.InvitePlaySendBtnSendFailEvent
import com.taptap.sdk.relation.internal.track.InvitePlaySendBtnSendSuccessEvent
import com.taptap.sdk.relation.internal.track.SearchInputEndEvent
import com.taptap.sdk.relation.internal.ui.widgets.SearchActionCallback
import com.taptap.sdk.ui.arch.LifecycleAwareViewBinding
import com.taptap.sdk.ui.arch.inflateByReflect
import java.util.UUID
import kotlinx.coroutines.flow.collectLatest

/**
 * Every view change goes through binding, so the list, the search box, the empty container and the
 * send tray are all toggled here with gone/visible rather than by their own adapters.
 */
internal class LandscapeInviteListFragment : BaseMessengerFragment() {

    /**
     * The layout is inflated on first access, which onCreateView triggers by returning
     * binding.root; every later view lookup in this class reuses that binding.
     */
    private val binding: FragmentLandscapeInviteListBinding by LifecycleAwareViewBinding {
        inflateByReflect(FragmentLandscapeInviteListBinding::class.java)
    }

    /**
     * Owns the selection state: selectedList is what the send button reads, so the tray adapter
     * must only mirror it, never replace it.
     */
    private val inviteListAdapter = LandscapeInviteListAdapter()

    /**
     * Horizontal tray of the chosen friends; removing a friend here calls back into
     * inviteListAdapter.unselectFriend so both lists agree.
     */
    private val sendListAdapter = LandscapeSendFriendAdapter()

    override val trackPage: String = "invite_play_friend_list"

    /**
     * Empty means a plain game invite; any other value switches sending to the team_invite request
     * carrying Extra(teamId). It is filled in onCreate from the arguments written by newInstance.
     */
    private var teamId: String = ""

    /**
     * Last keyword reported by onKeywordChange, kept so the search-end event can report what the
     * user typed.
     */
    private var searchKeyword = ""

    /**
     * Reports the end of a search only when the keyboard hides while the search box is still in
     * searching mode, so hiding the keyboard with no search active submits nothing.
     */
    private val keyboardChangeCallback = object : KeyboardChangeCallback {
        override fun onKeyboardHidden() {
            if (binding.landscapeInviteListSearch.isSearching()) {
                SearchInputEndEvent.Builder()
                    .action("searchInputEnd")
                    .page("invite_play_friend_list")
                    .objectType("search_user")
                    .putExtras("search_keyword", searchKeyword)
                    .putExtras(
                        "search_result_cnt", if (binding.landscapeInviteListSearch.isSearching()) {
                            // Uses whatever rows the adapter holds at that moment, which after a
                            // keyword change are the filtered rows given to setSearchData.
                            inviteListAdapter.itemCount.toString()
                        } else {
                            "0"
                        }
                    )
                    .build()
                    .submit()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing arguments bundle and a missing key both end up as an empty string, which
        // selects the game invite path when sending.
        teamId = arguments?.getString("KEY_TEAM_ID", "") ?: ""
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in onViewCreated; the callback reads binding, so leaving it
        // registered past the view's lifetime would let it touch a destroyed view.
        TapRelationInternal.unregisterKeyboardChangeCallback(keyboardChangeCallback)
    }

    override fun onResume() {
        super.onResume()
        // Forwards the lifecycle event to the empty-state container, which receives it every time
        // the fragment resumes.
        binding.landscapeInviteListEmptyContainer.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initClickListeners()
        // Registered after the click listeners and before the lists are wired; it only fires on
        // keyboard changes, so it needs nothing else set up first.
        TapRelationInternal.registerKeyboardChangeCallback(keyboardChangeCallback)
        binding.landscapeInviteListSearch.setEditBackground(R.drawable.bg_input_edit_gray_landscape)
        binding.landscapeInviteListRv.run {
            layoutManager =
                LinearLayoutManager(this@LandscapeInviteListFragment.context, RecyclerView.VERTICAL, false)
            adapter = inviteListAdapter
        }
        // Main list to tray: a newly picked friend is appended to the tray, and the tray is shown.
        // When the adapter asks for it, the search box is reset and the full cached list is
        // restored, so the user leaves search mode after picking a filtered result.
        inviteListAdapter.setOnSelectedChangeListener(object : OnSelectedListener {
            override fun onSelected(
                friend: FriendsListItem,
                isSendEmpty: Boolean,
                shouldResetSearch: Boolean
            ) {
                sendListAdapter.addData(friend)
                if (!binding.landscapeInviteSendContainer.isVisible) {
                    binding.landscapeInviteSendContainer.visible()
                }
                if (shouldResetSearch) {
                    binding.landscapeInviteListSearch.reset()
                    // Restores the unfiltered cache directly instead of going through
                    // updateFriendsList, so the empty-state views are left as they are.
                    inviteListAdapter.setData(MessengerDataStore.getFriendsList())
                }
            }

            override fun onUnselected(
                friend: FriendsListItem,
                isSendEmpty: Boolean,
                shouldResetSearch: Boolean
            ) {
                // Removes the friend from the tray and hides the tray once the adapter reports
                // nothing left to send.
                sendListAdapter.removeData(friend)
                if (isSendEmpty) {
                    binding.landscapeInviteSendContainer.gone()
                } else {
                    binding.landscapeInviteSendContainer.visible()
                }
                if (shouldResetSearch) {
                    binding.landscapeInviteListSearch.reset()
                    inviteListAdapter.setData(MessengerDataStore.getFriendsList())
                }
            }
        })

        binding.landscapeInviteSendRv.run {
            layoutManager =
                LinearLayoutManager(this@LandscapeInviteListFragment.context, RecyclerView.HORIZONTAL, false)
            adapter = sendListAdapter
        }
        // Tray to main list: only unselection is handled, because friends can be added to the tray
        // only from the main list.
        sendListAdapter.setSelectedListener(object : OnSelectedListener {
            override fun onUnselected(
                friend: FriendsListItem,
                isSendEmpty: Boolean,
                shouldResetSearch: Boolean
            ) {
                // Without this, selectedList would still hold the removed friend and the send
                // button would still message them.
                inviteListAdapter.unselectFriend(friend)
                if (isSendEmpty) {
                    binding.landscapeInviteSendContainer.gone()
                } else {
                    binding.landscapeInviteSendContainer.visible()
                }
            }
        })

        initSearch()

        // An empty cache triggers a fetch whose result arrives through the friendsList flow
        // collected in registerObservers. A filled cache is shown at once, and the search box and
        // list are made visible first.
        if (MessengerDataStore.getFriendsList().isEmpty()) {
            MessengerDataStore.fetchFriendsList()
        } else {
            binding.landscapeInviteListSearch.visible()
            binding.landscapeInviteListRv.visible()
            updateFriendsList(MessengerDataStore.getFriendsList())
        }
    }

    /**
     * collectLatest drops work on an older emission when a newer list arrives. Emissions that come
     * in while searching are ignored so they do not overwrite the filtered rows on screen.
     */
    override fun registerObservers() {
        lifecycleScope.launchWhenStarted {
            MessengerDataStore.friendsList.collectLatest { list ->
                if (!binding.landscapeInviteListSearch.isSearching()) {
                    updateFriendsList(list)
                }
            }
        }
    }

    private fun initClickListeners() {
        binding.landscapeInviteListClose.setOnClickListener {
            activity?.finish()
        }

        binding.landscapeInviteSendButton.setOnClickListener {
            // Stops with a toast when nothing is selected, so no event is tracked and no request
            // is made.
            if (inviteListAdapter.getSelectedList().isEmpty()) {
                showToast("\u8bf7\u81f3\u5c11\u9009\u62e9\u4e00\u4f4d\u597d\u53cb")
                return@setOnClickListener
            }
            val selectedList = inviteListAdapter.getSelectedList()
            val userIds = mutableListOf<String>()
            // The ids keep selection order; they are also joined with commas for the click event,
            // for example "a,b".
            selectedList.forEach { userIds.add(it.user.sdkUserId) }
            // The typed text goes with every message. When it is empty, the failure event's
            // message_type falls back to the plain invite kind instead of "message_words".
            val description = binding.landscapeInviteSendEdit.text.toString()
            InvitePlaySendBtnClickEvent.Builder()
                .action("click")
                .page("invite_play_friend_list")
                .objectType("invite_play_send_btn")
                .putExtras("invite_friends_list", userIds.joinToString(","))
                .putExtras("invite_text", description)
                .putExtras("block", "invite_play_friend_list")
                .build()
                .submit()
            // One message per selected friend
            userIds.forEach {
                // A fresh id for each friend is passed with the request and reported as
                // send_message_id on failure, so each failed send can be matched to its own
                // request.
                val uuid = UUID.randomUUID().toString()
                // A team id turns the invite into team_invite with Extra(teamId); otherwise
                // game_invite is sent with only the app id.
                if (teamId.isNotEmpty()) {
                    activityViewModel.sendSharingMessage(
                        listOf(it),
                        description,
                        uuid,
                        MessageSharingReq(
                            messageParams = MessageParams(
                                "team_invite",
                                TapRelationInternal.tapAppId,
                                Extra(teamId)
                            )
                        ),
                        object : TapTapCallback<SendSharingMessageResult> {
                            override fun onFail(exception: TapTapException) {
                                // Skips the failure event once the fragment is detached; the
                                // game-invite branch below submits its failure event without this
                                // check.
                                if (!isDetached) {
                                    InvitePlaySendBtnSendFailEvent.Builder()
                                        .action("messageSendFail")
                                        .page("invite_play_friend_list")
                                        .objectType("invite_play_send_btn")
                                        .putArgs(
                                            "failed_reason", exception.message.orEmpty()
                                        )
                                        .putExtras("invite_sdk_user_id", it)
                                        .putExtras(
                                            "invite_text", description
                                        )
                                        .putExtras("block", "invite_play_friend_list")
                                        .putExtras(
                                            "message_type", if (description.isEmpty()) "message_invite_join_game_team" else "message_words"
                                        )
                                        .putExtras(
                                            "send_message_id", uuid
                                        )
                                        .putExtras(
                                            "game_id", TapRelationInternal.tapAppId
                                        )
                                        .build()
                                        .submit()
                                }
                            }

                            override fun onSuccess(result: SendSharingMessageResult) {
                                // One success event per returned item, each with that item's own
                                // message type and message id.
                                result.list.forEach { item ->
                                    InvitePlaySendBtnSendSuccessEvent.Builder()
                                        .action("messageSendSuccess")
                                        .page("invite_play_friend_list")
                                        .objectType("invite_play_send_btn")
                                        .putExtras("invite_sdk_user_id", it)
                                        .putExtras("invite_text", description)
                                        .putExtras("block", "invite_play_friend_list")
                                        .putExtras("message_type", item.getTrackMessageType())
                                        .putExtras("message_id", item.messageId)
                                        .putExtras("game_id", TapRelationInternal.tapAppId)
                                        .build()
                                        .submit()
                                }
                                showToast("\u9080\u8bf7\u6210\u529f")
                                // Every successful send runs this, so with several friends the
                                // first success already schedules finish. The safe call does
                                // nothing if the fragment has lost its activity by then.
                                runOnMainWithDelay(500L) {
                                    activity?.finish()
                                }
                            }
                        }
                    )
                } else {
                    activityViewModel.sendSharingMessage(
                        listOf(it),
                        description,
                        uuid,
                        MessageSharingReq(
                            messageParams = MessageParams(
                                "game_invite",
                                TapRelationInternal.tapAppId
                            )
                        ),
                        object : TapTapCallback<SendSharingMessageResult> {
                            // Same reporting as the team branch, except the empty-text message
                            // type is "message_invite_game_online" and no detached check is made.
                            override fun onFail(exception: TapTapException) {
                                InvitePlaySendBtnSendFailEvent.Builder()
                                    .action("messageSendFail")
                                    .page("invite_play_friend_list")
                                    .objectType("invite_play_send_btn")
                                    .putArgs(
                                        "failed_reason", exception.message.orEmpty()
                                    )
                                    .putExtras("invite_sdk_user_id", it)
                                    .putExtras(
                                        "invite_text", description
                                    )
                                    .putExtras("block", "invite_play_friend_list")
                                    .putExtras(
                                        "message_type", if (description.isEmpty()) "message_invite_game_online" else "message_words"
                                    )
                                    .putExtras(
                                        "game_id", TapRelationInternal.tapAppId
                                    )
                                    .putExtras(
                                        "send_message_id", uuid
                                    )
                                    .build()
                                    .submit()
                            }

                            override fun onSuccess(result: SendSharingMessageResult) {
                                result.list.forEach { item ->
                                    InvitePlaySendBtnSendSuccessEvent.Builder()
                                        .action("messageSendSuccess")
                                        .page("invite_play_friend_list")
                                        .objectType("invite_play_send_btn")
                                        .putExtras("invite_sdk_user_id", it)
                                        .putExtras("invite_text", description)
                                        .putExtras("block", "invite_play_friend_list")
                                        .putExtras("message_type", item.getTrackMessageType())
                                        .putExtras(
                                            "game_id", TapRelationInternal.tapAppId
                                        )
                                        .putExtras("message_id", item.messageId)
                                        .build()
                                        .submit()
                                }
                                showToast("\u9080\u8bf7\u6210\u529f")
                                runOnMainWithDelay(500L) {
                                    activity?.finish()
                                }
                            }
                        }
                    )
                }
            }
        }
    }

    private fun initSearch() {
        // Enables the cancel control, whose use reaches onCancelSearch below.
        binding.landscapeInviteListSearch.setEnableCancel(true)
        binding.landscapeInviteListSearch.setActionCallback(object : SearchActionCallback {
            override fun onStartSearching() {
                RelationTracker.click(
                    "invite_play_friend_list",
                    "search_user_input",
                    hashMapOf("ui_style_type" to "horizontal_screen")
                )
                // Entering search clears the list, so nothing is shown until a keyword is typed.
                inviteListAdapter.setData(emptyList())
            }

            override fun onKeywordChange(keyword: String) {
                searchKeyword = keyword
                // Clearing the keyword keeps the list empty but visible and hides the no-results
                // view, rather than restoring all friends.
                if (keyword.isEmpty()) {
                    inviteListAdapter.setData(emptyList())
                    binding.landscapeInviteListRv.visible()
                    binding.landscapeInviteListEmptyContainer.gone()
                    return
                }
                // Case-insensitive substring match on name or alias against the full cache. For
                // example, "al" matches a friend named "Alice" or one whose alias is "Hal".
                val searchList = mutableListOf<FriendsListItem>().apply {
                    MessengerDataStore.getFriendsList().forEach { item ->
                        if (item.user.name.contains(keyword, true) || item.user.alias.contains(
                                keyword,
                                true
                            )
                        ) {
                            add(item)
                        }
                    }
                }
                // No match hides the list and shows the empty container with tips type 2, distinct
                // from type 1 used by updateFriendsList for an empty friend list.
                if (searchList.isEmpty()) {
                    binding.landscapeInviteListRv.gone()
                    binding.landscapeInviteListEmptyContainer.visible()
                    binding.landscapeInviteListEmptyContainer.setTipsType(2)
                } else {
                    binding.landscapeInviteListRv.visible()
                    binding.landscapeInviteListEmptyContainer.gone()
                }
                // The keyword is passed along with the matches, so the adapter receives both the
                // rows and the text that matched them.
                inviteListAdapter.setSearchData(searchList, keyword)
            }

            override fun onCancelSearch(edit: EditText) {
                // Hides the keyboard before restoring the full list, which may in turn fire the
                // keyboard callback's search-end check.
                imeService.hideSoftInputFromWindow(edit.windowToken, 0)
                updateFriendsList(MessengerDataStore.getFriendsList())
            }

        })
    }

    /**
     * Used for the initial cache, for flow updates and for cancelled searches, and always ends by
     * handing the list to the adapter. An empty list also hides the search box because there is
     * nothing to filter; a non-empty list shows both the search box and the list.
     */
    fun updateFriendsList(list: List<FriendsListItem>) {
        if (list.isEmpty()) {
            binding.landscapeInviteListEmptyContainer.setTipsType(1)
            binding.landscapeInviteListEmptyContainer.show()
            binding.landscapeInviteListRv.gone()
            binding.landscapeInviteListSearch.gone()
        } else {
            binding.landscapeInviteListEmptyContainer.hide()
            binding.landscapeInviteListRv.visible()
            binding.landscapeInviteListSearch.visible()
        }
        inviteListAdapter.setData(list)
    }

    companion object {
        /**
         * Storing the id in arguments, not in a field, keeps it available when the system
         * recreates the fragment; the default empty id yields a game invite.
         */
        fun newInstance(teamId: String = ""): LandscapeInviteListFragment {
            return LandscapeInviteListFragment().also {
                it.arguments = Bundle().apply {
                    putString("KEY_TEAM_ID", teamId)
                }
            }
        }
    }
}
