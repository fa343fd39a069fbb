/*
 * Shows the user's friends so they can pick some and send each one an invitation message, either
 * into a team or into the game. `onCreate` reads the team id. `onViewCreated` wires two adapters:
 * a vertical friend list that owns the selection and a horizontal strip that mirrors it. It also
 * wires the search widget and the keyboard callback, then renders the cached friends or starts a
 * fetch. Fetched friends arrive through the flow collected in `registerObservers`, except while a
 * search is active. The send button issues one request per selected user, records tracking events
 * for the click and each outcome, and finishes the activity after a success.
 */
package com.taptap.sdk.relation.internal.ui.portrait.invitelist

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
import com.taptap.sdk.kit.internal.extensions.showToast
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.relation.databinding.FragmentPortraitInviteBinding
import com.taptap.sdk.relation.internal.KeyboardChangeCallback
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
import com.taptap.sdk.relation.internal.track.SearchInputClickEvent
import com.taptap.sdk.relation.internal.track.SearchInputEndEvent
import com.taptap.sdk.relation.internal.ui.widgets.SearchActionCallback
import com.taptap.sdk.ui.arch.LifecycleAwareViewBinding
import com.taptap.sdk.ui.arch.inflateByReflect
import java.util.UUID
import kotlinx.coroutines.flow.collectLatest

/**
 * Fragment backing the portrait invite screen; build it through `newInstance` so the team id lands
 * in its arguments.
 */
internal class PortraitInviteListFragment() : BaseMessengerFragment() {

    /**
     * An empty value selects the "game_invite" branch when sending; a non-empty value selects
     * "team_invite" and is sent as `team_id`.
     */
    private var teamId = ""

    /**
     * The binding is inflated by reflection on first access; `onCreateView` returns its root, so
     * every later `binding` use reads views from that same inflation.
     */
    private val binding by LifecycleAwareViewBinding {
        inflateByReflect(FragmentPortraitInviteBinding::class.java)
    }
    /**
     * Owns the selection state; its `selectedList` is what the send button reads.
     */
    private val inviteListAdapter = PortraitInviteListAdapter()
    /**
     * Horizontal strip mirroring the friends selected in `inviteListAdapter`; the two are kept in
     * step by the listeners set in `onViewCreated`.
     */
    private val sendListAdapter = PortraitSendFriendAdapter()

    /**
     * Updated on every keyword change so the keyboard-hidden event can report the last typed text.
     */
    private var searchKeyword: String = ""

    /**
     * Registered in `onViewCreated` and unregistered in `onDestroyView`. It only submits an event
     * when the keyboard closes while the search widget is searching. The result count reported is
     * then the invite adapter's current item count.
     */
    private val keyboardChangeCallback = object : KeyboardChangeCallback {
        override fun onKeyboardHidden() {
            if (binding.portraitInviteSearchWidget.isSearching()) {
                SearchInputEndEvent.Builder()
                    .action("searchInputEnd")
                    .page(trackPage)
                    .objectType("search_user")
                    .putExtras("search_keyword", searchKeyword)
                    .putExtras(
                        "search_result_cnt",
                        if (binding.portraitInviteSearchWidget.isSearching()) inviteListAdapter.itemCount.toString() else "0"
                    )
                    .build()
                    .submit()
            }
        }
    }

    override val trackPage = "invite_play_friend_list"

    /**
     * An empty list shows the empty view with tips type 1 and hides both the list and the search
     * widget, so there is nothing to search. The adapter still receives the list in both cases,
     * which clears old rows when it is empty.
     */
    fun updateFriendsList(friends: List<FriendsListItem>) {
        if (friends.isEmpty()) {
            binding.portraitInviteListEmptyContainer.setTipsType(1)
            binding.portraitInviteListEmptyContainer.show()
            binding.portraitInviteListRv.gone()
            binding.portraitInviteSearchWidget.gone()
        } else {
            binding.portraitInviteListEmptyContainer.hide()
            binding.portraitInviteListRv.visible()
            binding.portraitInviteSearchWidget.visible()
        }
        inviteListAdapter.setData(friends)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments or a missing key both fall back to an empty id, which means a game
        // invite rather than a team invite.
        teamId = arguments?.getString("KEY_TEAM_ID", "") ?: ""
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Touching `binding` here performs the reflective inflation, so the root returned is the
        // view later passed to `onViewCreated`.
        return binding.root
    }

    private fun initClickListeners() {
        binding.portraitFriendsListCloseIcon.setOnClickListener {
            activity?.finish()
        }

        // With nothing selected, a toast is shown and no request or tracking event is sent.
        binding.portraitInviteSendButton.setOnClickListener {
            if (inviteListAdapter.selectedList.isEmpty()) {
                showToast("请至少选择一位好友")
                return@setOnClickListener
            }
            // The text may be empty; the failure events then report an invite-specific message
            // type instead of "message_words".
            val message = binding.portraitInviteSendEdit.text.toString()

            val selectedLst = inviteListAdapter.selectedList
            val userIds = selectedLst.map {
                it.user.sdkUserId
            }
            // One click event covers the whole batch, with all selected ids joined by commas, e.g.
            // "11,42,7".
            InvitePlaySendBtnClickEvent.Builder()
                .action("click")
                .page(trackPage)
                .objectType("invite_play_send_btn")
                .putExtras("invite_friends_list", userIds.joinToString(","))
                .putExtras("invite_text", message)
                .putExtras("block", trackPage)
                .build()
                .submit()
            // Each selected user gets a separate request with its own fresh UUID as message id.
            // With three friends selected there are three requests, and each successful one shows
            // its own toast and schedules its own finish.
            for (id in userIds) {
                val messageId = UUID.randomUUID().toString()
                // Only the team branch attaches `Extra(teamId = teamId)`; both branches pass the
                // app id as the second parameter.
                if (teamId.isNotEmpty()) {
                    activityViewModel.sendSharingMessage(
                        receiverUserIdList = listOf(id),
                        text = message,
                        sendId = messageId,
                        sharing = MessageSharingReq(
                            messageParams = MessageParams(
                                "team_invite",
                                TapRelationInternal.tapAppId,
                                extra = Extra(teamId = teamId)
                            )
                        ),
                        object : TapTapCallback<SendSharingMessageResult> {
                            // The locally generated message id is reported as "send_message_id",
                            // since no server result exists on failure. A null exception message
                            // is reported as an empty reason.
                            override fun onFail(exception: TapTapException) {
                                InvitePlaySendBtnSendFailEvent.Builder()
                                    .action("messageSendFail")
                                    .page(trackPage)
                                    .objectType("invite_play_send_btn")
                                    .putArgs("failed_reason", exception.message ?: "")
                                    .putExtras(
                                        "invite_sdk_user_id", id
                                    )
                                    .putExtras(
                                        "invite_text", message
                                    )
                                    .putExtras(
                                        "block", trackPage
                                    )
                                    .putExtras(
                                        "message_type",
                                        if (message.isEmpty()) "message_invite_join_game_team" else "message_words"
                                    )
                                    .putExtras(
                                        "send_message_id", messageId
                                    )
                                    .putExtras(
                                        "game_id", TapRelationInternal.tapAppId
                                    )
                                    .build()
                                    .submit()
                            }

                            // One success event is submitted per entry in `result.list`. Each
                            // carries that entry's own message type and server message id, while
                            // the invitee id and text come from this loop iteration.
                            override fun onSuccess(result: SendSharingMessageResult) {
                                result.list.forEach {
                                    InvitePlaySendBtnSendSuccessEvent.Builder()
                                        .action("messageSendSuccess")
                                        .page(trackPage)
                                        .objectType("invite_play_send_btn")
                                        .putExtras(
                                            "invite_sdk_user_id", id
                                        )
                                        .putExtras(
                                            "invite_text", message
                                        )
                                        .putExtras(
                                            "block", trackPage
                                        )
                                        .putExtras(
                                            "message_type", it.getTrackMessageType()
                                        )
                                        .putExtras(
                                            "message_id", it.messageId
                                        )
                                        .putExtras(
                                            "game_id", TapRelationInternal.tapAppId
                                        )
                                        .build()
                                        .submit()
                                }
                                // Shows the success toast before finishing.
                                showToast("邀请成功")
                                // The activity is finished 500 ms later. `activity` may already be
                                // null by then, in which case nothing happens.
                                runOnMainWithDelay(500L) {
                                    // 关闭页面和列表页面
                                    activity?.finish()
                                }
                            }
                        })
                } else {
                    // Game invite: same request shape as the team branch, but typed "game_invite"
                    // with no extra.
                    activityViewModel.sendSharingMessage(
                        receiverUserIdList = listOf(id),
                        text = message,
                        sendId = messageId,
                        sharing = MessageSharingReq(
                            messageParams = MessageParams(
                                "game_invite",
                                TapRelationInternal.tapAppId
                            )
                        ),
                        object : TapTapCallback<SendSharingMessageResult> {
                            // Same failure tracking as the team branch, except that an empty text
                            // is reported as "message_invite_game_online".
                            override fun onFail(exception: TapTapException) {
                                InvitePlaySendBtnSendFailEvent.Builder()
                                    .action("messageSendFail")
                                    .page(trackPage)
                                    .objectType("invite_play_send_btn")
                                    .putArgs("failed_reason", exception.message ?: "")
                                    .putExtras(
                                        "invite_sdk_user_id", id
                                    )
                                    .putExtras(
                                        "invite_text", message
                                    )
                                    .putExtras(
                                        "block", trackPage
                                    )
                                    .putExtras(
                                        "message_type",
                                        if (message.isEmpty()) "message_invite_game_online" else "message_words"
                                    )
                                    .putExtras(
                                        "game_id", TapRelationInternal.tapAppId
                                    )
                                    .putExtras(
                                        "send_message_id", messageId
                                    )
                                    .build()
                                    .submit()
                            }

                            // Identical to the team branch's success handling apart from the order
                            // of the extras.
                            override fun onSuccess(result: SendSharingMessageResult) {
                                result.list.forEach {
                                    InvitePlaySendBtnSendSuccessEvent.Builder()
                                        .action("messageSendSuccess")
                                        .page(trackPage)
                                        .objectType("invite_play_send_btn")
                                        .putExtras(
                                            "invite_sdk_user_id", id
                                        )
                                        .putExtras(
                                            "invite_text", message
                                        )
                                        .putExtras(
                                            "block", trackPage
                                        )
                                        .putExtras(
                                            "message_type", it.getTrackMessageType()
                                        )
                                        .putExtras(
                                            "game_id", TapRelationInternal.tapAppId
                                        )
                                        .putExtras(
                                            "message_id", it.messageId
                                        )
                                        .build()
                                        .submit()
                                }
                                showToast("邀请成功")
                                runOnMainWithDelay(500L) {
                                    // 关闭页面和列表页面
                                    activity?.finish()
                                }
                            }
                        })
                }

            }
        }
    }

    /**
     * Pairs with the registration in `onViewCreated`, so a recreated view does not leave a stale
     * callback registered.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        TapRelationInternal.unregisterKeyboardChangeCallback(keyboardChangeCallback)
    }

    override fun onResume() {
        super.onResume()
        // Forwards the resume to the empty-state view, which has its own `onResume` hook.
        binding.portraitInviteListEmptyContainer.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.portraitInviteListRv.layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        binding.portraitInviteListRv.adapter = inviteListAdapter
        // Selection changes in the main list are mirrored into the send strip.
        inviteListAdapter.setOnSelectedChangeListener(object : OnSelectedListener {
            override fun onSelected(
                friend: FriendsListItem,
                size: Boolean,
                needResetSearch: Boolean
            ) {
                // Adding to the strip makes the send area visible whenever at least one friend is
                // selected.
                sendListAdapter.addData(friend)
                binding.portraitInviteSendContainer.visible()
                // When the adapter asks for a reset, the search widget is cleared and the full
                // cached list is shown again instead of the filtered results.
                if (needResetSearch) {
                    binding.portraitInviteSearchWidget.reset()
                    inviteListAdapter.setData(MessengerDataStore.getFriendsList())
                }
            }

            // The strip's container is hidden only once the adapter reports that the selection is
            // empty.
            override fun onUnselected(
                friend: FriendsListItem,
                isListEmpty: Boolean,
                needResetSearch: Boolean
            ) {
                // Removing the friend keeps the strip consistent with the list's selection.
                sendListAdapter.removeData(friend)
                if (isListEmpty) {
                    binding.portraitInviteSendContainer.gone()
                } else {
                    binding.portraitInviteSendContainer.visible()
                }
                if (needResetSearch) {
                    binding.portraitInviteSearchWidget.reset()
                    inviteListAdapter.setData(MessengerDataStore.getFriendsList())
                }
            }
        })

        binding.portraitInviteSendRv.layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        binding.portraitInviteSendRv.adapter = sendListAdapter
        // Removing a friend from the strip unselects it in the main list, so `selectedList` and
        // the strip stay the same. Only `onUnselected` is overridden here.
        sendListAdapter.setSelectedListener(object : OnSelectedListener {
            override fun onUnselected(
                friend: FriendsListItem,
                isListEmpty: Boolean,
                needResetSearch: Boolean,
            ) {
                inviteListAdapter.unselectFriend(friend)
                if (isListEmpty) {
                    binding.portraitInviteSendContainer.gone()
                } else {
                    binding.portraitInviteSendContainer.visible()
                }
            }
        })
        // Listeners and search callbacks are attached before any data is rendered below.
        initClickListeners()
        TapRelationInternal.registerKeyboardChangeCallback(keyboardChangeCallback)
        initSearch()
        // An empty cache starts a fetch, whose result reaches `updateFriendsList` through the flow
        // collected in `registerObservers`. A populated cache is rendered directly.
        if (MessengerDataStore.getFriendsList().isEmpty()) {
            MessengerDataStore.fetchFriendsList()
        } else {
            updateFriendsList(MessengerDataStore.getFriendsList())
        }
    }


    /**
     * `collectLatest` runs in the fragment's lifecycle scope. Emissions that arrive while the user
     * is searching are dropped, so a refresh never replaces search results. The list is then
     * restored from `getFriendsList()` when the search is cancelled.
     */
    override fun registerObservers() {
        lifecycleScope.launchWhenStarted {
            MessengerDataStore.friendsList.collectLatest {
                if (binding.portraitInviteSearchWidget.isSearching()) {
                    return@collectLatest
                }
                updateFriendsList(it)
            }
        }
    }

    /**
     * Search filters the cached `getFriendsList()` locally; no request is made per keyword.
     */
    private fun initSearch() {
        binding.portraitInviteSearchWidget.setEnableCancel(true)
        binding.portraitInviteSearchWidget.setActionCallback(object : SearchActionCallback {
            // Starting a search submits a click event and empties the list until a keyword
            // arrives.
            override fun onStartSearching() {
                // 清除数据
                SearchInputClickEvent.Builder()
                    .action("click")
                    .page(trackPage)
                    .objectType("search_user_input")
                    .build()
                    .submit()
                inviteListAdapter.setData(emptyList())
            }

            override fun onCancelSearch(edit: EditText) {
                // Hides the keyboard for the widget's edit text before restoring the full list,
                // including the empty-state handling of `updateFriendsList`.
                imeService.hideSoftInputFromWindow(edit.windowToken, 0)
                updateFriendsList(MessengerDataStore.getFriendsList())
            }

            // The keyword is stored before any branch, so the keyboard-hidden event always sees
            // the latest text.
            override fun onKeywordChange(keyword: String) {
                searchKeyword = keyword
                // A cleared keyword shows an empty list with no empty-state view, rather than the
                // full friend list.
                if (keyword.isEmpty()) {
                    inviteListAdapter.setData(listOf())
                    binding.portraitInviteListRv.visible()
                    binding.portraitInviteListEmptyContainer.gone()
                    return
                }
                // Matching is a case-insensitive substring test on either name or alias. For
                // example, keyword "an" matches a friend named "Andy", or one whose alias is
                // "Nan".
                val filterList = MessengerDataStore.getFriendsList().filterTo(arrayListOf()) {
                    it.user.name.contains(keyword, ignoreCase = true)
                            || it.user.alias.contains(keyword, ignoreCase = true)
                }
                // With no matches, the list is hidden and the empty view shows tips type 2,
                // distinct from type 1 used when the user has no friends at all.
                if (filterList.isEmpty()) {
                    binding.portraitInviteListRv.gone()
                    binding.portraitInviteListEmptyContainer.show()
                    binding.portraitInviteListEmptyContainer.setTipsType(2)
                } else {
                    binding.portraitInviteListRv.visible()
                    binding.portraitInviteListEmptyContainer.gone()
                }
                // The keyword is passed along with the filtered list.
                inviteListAdapter.setSearchResult(filterList, keyword)
            }

        })
    }

    companion object {
        /**
         * Stores the team id under "KEY_TEAM_ID", the same key `onCreate` reads. Passing an empty
         * string yields a game invite.
         */
        fun newInstance(teamId: String) = PortraitInviteListFragment().apply {
            this.arguments = Bundle()
                .apply {
                    putString("KEY_TEAM_ID", teamId)
                }

        }
    }
}
