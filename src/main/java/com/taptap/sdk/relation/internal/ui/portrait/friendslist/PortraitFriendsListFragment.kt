/*
 * Shows the portrait-mode friends list, inviting friends to a game, opening a chat, filtering by
 * keyword and showing a settings popup. The cached list in MessengerDataStore feeds the adapter:
 * first from the cache in initFriendsList, then from the friendsList flow collected in
 * registerObservers. searchKeyword is shared by the search callbacks, the invite-failure report
 * and the keyboard-hidden tracking event. Realtime messages, mute updates and the follow count
 * come from activityViewModel and MessengerDataStore flows and are passed to the adapter or the
 * badge. The keyboard callback is registered in onViewCreated and removed in onDestroyView, so
 * each view lifetime has exactly one registration.
 */
package com.taptap.sdk.relation.internal.ui.portrait.friendslist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupWindow

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.taptap.sdk.components.support.popupwindow.CommonPopupWindow
import com.taptap.sdk.components.androidx.popupwindow.ListItemDelegate
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.generateSessionId
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.invisible
import com.taptap.sdk.kit.internal.extensions.showToast
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.relation.databinding.FragmentPortraitFriendsListBinding
import com.taptap.sdk.relation.internal.KeyboardChangeCallback
import com.taptap.sdk.relation.internal.RelationApi
import com.taptap.sdk.relation.internal.RelationTracker
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.base.BaseMessengerFragment
import com.taptap.sdk.relation.internal.datastore.MessengerDataStore
import com.taptap.sdk.relation.internal.extensions.goTapTap
import com.taptap.sdk.relation.internal.extensions.runOnMain
import com.taptap.sdk.relation.internal.model.FriendsListItem
import com.taptap.sdk.relation.internal.model.MessageParams
import com.taptap.sdk.relation.internal.model.MessageSharingReq
import com.taptap.sdk.relation.internal.model.SendSharingMessageResult
import com.taptap.sdk.relation.internal.model.formatUnreadCount
import com.taptap.sdk.relation.internal.track.SearchInputEndEvent
import com.taptap.sdk.relation.internal.ui.widgets.SearchActionCallback
import com.taptap.sdk.relation.internal.ui.widgets.popupwindow.HintItemDelegate
import com.taptap.sdk.relation.internal.ui.widgets.popupwindow.ToggleItemDelegate
import com.taptap.sdk.ui.arch.LifecycleAwareViewBinding
import com.taptap.sdk.ui.arch.inflateByReflect

import java.util.UUID

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

internal class PortraitFriendsListFragment : BaseMessengerFragment() {

    /**
     * The binding is inflated by reflection and tied to the view lifecycle, so it is only usable
     * between onCreateView and onDestroyView.
     */
    private val binding by LifecycleAwareViewBinding {
        inflateByReflect(this, FragmentPortraitFriendsListBinding::class.java)
    }

    /**
     * Holds only the most recent popup; each menu click builds a new one and overwrites this
     * reference.
     */
    private var popupWindow: PopupWindow? = null

    /**
     * Created once per fragment instance, so it outlives view recreation and is reattached to the
     * new RecyclerView in initFriendsList.
     */
    private val friendsListAdapter = PortraitFriendsListAdapter(this)

    /**
     * Last keyword typed; reset to "" on cancel and reused by the invite-failure report and the
     * search-end tracking event.
     */
    private var searchKeyword = ""

    private val keyboardChangeCallback = object : KeyboardChangeCallback {
        override fun onKeyboardHidden() {
            // The event is only submitted when the keyboard closes while the search widget is in
            // search mode. It records the keyword and the adapter's current item count as the
            // result count.
            if (binding.portraitFriendsListSearchWidget.isSearching()) {
                SearchInputEndEvent.Builder()
                    .action("searchInputEnd")
                    .page("friend_and_message_list")
                    .objectType("search_user")
                    .putExtras(
                        "search_keyword",
                        searchKeyword
                    )
                    .putExtras(
                        "search_result_cnt",
                        if (binding.portraitFriendsListSearchWidget.isSearching()) {
                            friendsListAdapter.itemCount.toString()
                        } else {
                            "0"
                        }
                    )
                    .build()
                    .submit()
            }
        }
    }

    override val trackPage: String = "friend_and_message_list"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in onViewCreated; without it, the callback would keep
        // reading a binding whose view is gone.
        TapRelationInternal.unregisterKeyboardChangeCallback(keyboardChangeCallback)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // When the fragment is shown again, the visible rows are checked for exposure, because
            // rows shown while hidden were not counted.
            friendsListAdapter.checkVisibleItemsExposure()
        }
    }

    override fun onResume() {
        super.onResume()
        // Forwards onResume to the empty-state container so it can refresh itself.
        binding.portraitFriendsListEmptyContainer.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The list is set up before search and the keyboard callback, because both read the
        // adapter and the search widget.
        initFriendsList()
        initClickListeners()
        initSearch()
        TapRelationInternal.registerKeyboardChangeCallback(keyboardChangeCallback)
    }

    private fun initFriendsList() {
        // If the cache is empty, a fetch is started and the views stay as they are until the
        // friendsList collector gets the result. Otherwise the cached list is shown straight away.
        if (MessengerDataStore.getFriendsList().isEmpty()) {
            MessengerDataStore.fetchFriendsList()
        } else {
            binding.portraitFriendsListSearchWidget.visible()
            binding.portraitFriendsListEmptyContainer.hide()
            binding.portraitFriendsListRv.visible()
            friendsListAdapter.setData(MessengerDataStore.getFriendsList())
            lifecycleScope.launch { openAnchoredChat(MessengerDataStore.getFriendsList()) }
        }
        binding.portraitFriendsListRv.layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        binding.portraitFriendsListRv.adapter = friendsListAdapter
        // The interact callback links adapter row actions to the view model: invites send a
        // sharing message and chats emit the chosen friend.
        friendsListAdapter.setInteractCallback(object : OnFriendsInteractCallback {
            override fun onInvite(friend: FriendsListItem, position: Int, inviteContainer: ViewGroup) {
                // A fresh id per invite lets the failure report name the same send attempt that
                // was made.
                val sendId = UUID.randomUUID().toString()
                activityViewModel.sendSharingMessage(
                    listOf(friend.user.sdkUserId),
                    sendId = sendId,
                    sharing = MessageSharingReq(
                        messageParams = MessageParams("game_invite")
                    ),
                    callback = object : TapTapCallback<SendSharingMessageResult> {
                        override fun onSuccess(result: SendSharingMessageResult) {
                            // Result callbacks may not arrive on the main thread, so UI work is
                            // posted with runOnMain.
                            runOnMain {
                                showToast("邀请成功")
                                // The adapter gets the friend, the row position and the server's
                                // result list, and updates that row's invited state.
                                friendsListAdapter.onInvited(friend, position, result.list)
                            }
                        }

                        override fun onFail(exception: TapTapException) {
                            runOnMain {
                                // Reports the failure with the error message, the current keyword,
                                // the single target id and the same sendId used for the request.
                                friendsListAdapter.onInviteFail(
                                    exception.message,
                                    searchKeyword,
                                    listOf(friend.user.sdkUserId),
                                    sendId
                                )
                                // Re-enables the invite container so the user can try again after
                                // a failure.
                                inviteContainer.apply {
                                    isEnabled = true
                                    isClickable = true
                                }
                                showToast("邀请失败，请稍后重试")
                            }
                        }
                    }
                )
            }

            override fun onChatting(friend: FriendsListItem) {
                // The chosen friend is stored globally and also emitted to the view model. The
                // emit runs in lifecycleScope because it suspends.
                TapRelationInternal.currentChattingFriend = friend
                lifecycleScope.launch {
                    activityViewModel.currentChattingFriend.emit(friend)
                }
            }

        })
    }

    private fun initClickListeners() {
        binding.top.portraitFriendsListCloseIcon.setOnClickListener {
            activity?.finish()
        }
        binding.top.portraitFriendsApplyListIcon.setOnClickListener {
            // The click is tracked with the follow count before it is reset below; a count of 3 is
            // reported as reddotCnt "3", then cleared to 0.
            RelationTracker.click(
                page = trackPage,
                objectType = "new_fans",
                extraMap = mutableMapOf(
                    "reddotCnt"
                            to MessengerDataStore.followCount.value.toString()
                )
            )
            // Asks the activity to show the apply list, hides the badge, marks the items as read
            // on the server and zeroes the count. The followCount collector then keeps the badge
            // hidden.
            lifecycleScope.launch { activityViewModel.applyListIntent.emit(true) }
            binding.top.portraitFriendsItemUnreadCount.invisible()
            RelationApi.markAsRead()
            MessengerDataStore.followCount.value = 0
        }
        binding.top.portraitFriendsMenuIcon.setOnClickListener {
            RelationTracker.click(
                page = "friend_and_message_list",
                objectType = "more_settings_icon",
            )
            // Builds a new popup with two item types: a notification toggle and a hint entry that
            // leads to adding friends.
            popupWindow = CommonPopupWindow.Builder(requireContext())
                .setDelegate(
                    ListItemDelegate.Builder()
                        .use {
                            it.register(
                                ToggleItemDelegate.Toggle::class.java,
                                ToggleItemDelegate()
                            )
                            it.register(
                                HintItemDelegate.Hint::class.java,
                                HintItemDelegate()
                            )
                        }
                        .setItems(
                            listOf(
                                ToggleItemDelegate.Toggle(
                                    "新消息横幅提示",
                                    TapRelationInternal.isNotificationEnable,
                                    {
                                        // item_status is read from isNotificationEnable before
                                        // setNotificationSetting is called with the toggle's new
                                        // value.
                                        RelationTracker.click(
                                            page = "friend_and_message_list",
                                            objectType = "settings_new_message_bar_switch",
                                            extraMap = mutableMapOf(
                                                "item_status" to if (TapRelationInternal.isNotificationEnable) "on" else "off"
                                            )
                                        )
                                        activityViewModel.setNotificationSetting(it)
                                    }
                                ),
                                HintItemDelegate.Hint("添加好友", "需前往TapTap", {
                                    // The popup is dismissed before leaving. The same session id
                                    // goes into the click event and goTapTap so the two can be
                                    // matched.
                                    popupWindow?.dismiss()
                                    val sessionId = generateSessionId()
                                    RelationTracker.click(
                                        page = "friend_and_message_list",
                                        objectType = "settings_add_friends_item",
                                        extraMap = mutableMapOf("session_id" to sessionId)
                                    )
                                    goTapTap(
                                        sessionId = sessionId,
                                        targetUri = TapRelationInternal.goTapAddFriendUri
                                    )
                                })
                            )
                        )
                        .build()
                )
                .setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .build()
            // View events are sent only if the popup actually reports itself as showing after
            // showAsDropDown.
            popupWindow?.showAsDropDown(binding.top.portraitFriendsMenuIcon)
            if (popupWindow?.isShowing == true) {
                RelationTracker.view(
                    page = "friend_and_message_list",
                    objectType = "settings_new_message_bar_switch",
                    extraMap = mutableMapOf(
                        "item_status" to if (TapRelationInternal.isNotificationEnable) "on" else "off"
                    )
                )
                RelationTracker.view(
                    page = "friend_and_message_list",
                    objectType = "settings_add_friends_item",
                )
            }
        }
    }

    private fun initSearch() {
        // Cancel is enabled so onCancelSearch can restore the full list.
        binding.portraitFriendsListSearchWidget.setEnableCancel(true)
        binding.portraitFriendsListSearchWidget.setActionCallback(object : SearchActionCallback {
            override fun onStartSearching() {
                RelationTracker.click(
                    page = "friend_and_message_list",
                    objectType = "search_user_input",
                )
                // Entering search mode clears the rows, so nothing is listed until a keyword is
                // typed.
                friendsListAdapter.setData(emptyList())
            }

            override fun onCancelSearch(edit: EditText) {
                searchKeyword = ""
                // Hides the keyboard using the edit field's window token, then restores the full
                // cached list.
                imeService.hideSoftInputFromWindow(edit.windowToken, 0)
                friendsListAdapter.setData(MessengerDataStore.getFriendsList())
            }

            override fun onKeywordChange(keyword: String) {
                searchKeyword = keyword
                // An empty keyword shows an empty list, not an empty-state tip, so clearing the
                // text does not flash the "no results" view.
                if (keyword.isEmpty()) {
                    friendsListAdapter.setData(emptyList())
                    binding.portraitFriendsListEmptyContainer.hide()
                    binding.portraitFriendsListRv.visible()
                } else {
                    // Matches name or alias, ignoring case; with keyword "an", a friend named
                    // "Ann" or aliased "Dan" matches.
                    val result = MessengerDataStore.getFriendsList().filter {
                        it.user.name.contains(keyword, true)
                                || it.user.alias.contains(keyword, true)
                    }
                    if (result.isEmpty()) {
                        // No match shows the empty container with a different tips type than the
                        // empty-friends case, and hides the list.
                        binding.portraitFriendsListEmptyContainer.setTipsType(2)
                        binding.portraitFriendsListEmptyContainer.show()
                        binding.portraitFriendsListRv.gone()
                    } else {
                        binding.portraitFriendsListEmptyContainer.hide()
                        binding.portraitFriendsListRv.visible()
                    }
                    // Called even for an empty result, so the adapter always holds the latest
                    // keyword's matches.
                    friendsListAdapter.setSearchData(result, keyword)
                }
            }

        })
    }

    override fun registerObservers() {
        // Each collector runs only while the fragment is at least resumed.
        lifecycleScope.launchWhenResumed {
            MessengerDataStore.friendsList.collectLatest { friendsList ->
                if (binding.portraitFriendsListSearchWidget.isSearching()) {
                    // While searching, a new friends list is ignored, so incoming updates do not
                    // replace search results.
                    return@collectLatest
                }
                // Exposure is checked on the rows that are on screen before the new list is bound.
                friendsListAdapter.checkVisibleItemsExposure()
                // An empty list hides both the list and the search widget and shows the
                // empty-friends tip.
                if (friendsList.isEmpty()) {
                    binding.portraitFriendsListRv.gone()
                    binding.portraitFriendsListSearchWidget.gone()
                    binding.portraitFriendsListEmptyContainer.setTipsType(1)
                    binding.portraitFriendsListEmptyContainer.show()
                } else {
                    binding.portraitFriendsListSearchWidget.visible()
                    binding.portraitFriendsListEmptyContainer.hide()
                    binding.portraitFriendsListRv.visible()
                    friendsListAdapter.setData(friendsList)
                    openAnchoredChat(friendsList)
                }
            }
        }

        lifecycleScope.launchWhenResumed {
            // collectLatest cancels unfinished handling of an older message when a newer one
            // arrives.
            activityViewModel.realtimeReceivedMessage.collectLatest { message ->
                friendsListAdapter.onRealtimeMessageReceived(message)
            }
        }

        lifecycleScope.launchWhenResumed {
            activityViewModel.realtimeMuteMessage.collectLatest { mute ->
                friendsListAdapter.onRealtimeMuteMessageReceived(mute)
            }
        }

        lifecycleScope.launchWhenResumed {
            // A positive count shows the formatted badge. Zero or less makes it invisible, which
            // keeps its layout space, unlike gone.
            MessengerDataStore.followCount.collectLatest { count ->
                if (count > 0) {
                    binding.top.portraitFriendsItemUnreadCount.visible()
                    binding.top.portraitFriendsItemUnreadCount.text = count.formatUnreadCount()
                } else {
                    binding.top.portraitFriendsItemUnreadCount.invisible()
                }
            }
        }
    }

    /** Opens the chat with the anchored friend once (the cached list or a fetched one), then clears the anchor. */
    private suspend fun openAnchoredChat(friendsList: List<FriendsListItem>) {
        if (TapRelationInternal.anchorFriendId.isNotEmpty()) {
            // If no friend matches the anchor id, nothing is opened, but the anchor is
            // still cleared. It is used at most once either way.
            val friend =
                friendsList.firstOrNull { it.user.sdkUserId == TapRelationInternal.anchorFriendId }
            if (friend != null) {
                TapRelationInternal.currentChattingFriend = friend
                activityViewModel.currentChattingFriend.emit(friend)
            }
            TapRelationInternal.anchorFriendId = ""
        }
    }

    override fun initElementTrackers() {
        // extraMap is built once here, so reddotCnt holds the follow count at registration
        // time, not at each later exposure.
        registerElementTracker(
            view = binding.top.portraitFriendsApplyListIcon,
            page = trackPage,
            objType = "new_fans",
            extraMap = mutableMapOf(
                "reddotCnt"
                        to MessengerDataStore.followCount.value.toString()
            )
        )
    }
}
