/*
 * Shows a landscape list of the player's friends, lets the player pick several of them, and sends
 * each picked friend a sharing message that invites them to a team or to the game. Friend pages
 * come from RelationLiteDataStore on two flows: the first page replaces the list and later pages
 * are appended to it. The search widget filters only the friends already loaded. Picking a friend
 * adds them to a horizontal send strip, and removing them from the strip unpicks them in the list,
 * so OnSelectedListener callbacks keep the two adapters in step. The team id is read in onCreate,
 * views are wired once in onViewCreated, and the data store and keyboard callback are released in
 * onDestroyView.
 */
package com.taptap.sdk.relation.lite.internal.ui.landscape.invitelist

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.isVisible
import com.taptap.sdk.kit.internal.extensions.setDebounceClickListener
import com.taptap.sdk.kit.internal.extensions.showToast
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.relation.lite.R
import com.taptap.sdk.relation.lite.internal.KeyboardChangeCallback
import com.taptap.sdk.relation.lite.internal.RelationLiteRepository
import com.taptap.sdk.relation.lite.internal.RelationLiteTracker
import com.taptap.sdk.relation.lite.internal.TapRelationLiteInternal
import com.taptap.sdk.relation.lite.internal.base.BaseMessengerFragment
import com.taptap.sdk.relation.lite.internal.datastore.RelationLiteDataStore
import com.taptap.sdk.relation.lite.internal.extensions.dispatchMain
import com.taptap.sdk.relation.lite.internal.extensions.getErrorMessage
import com.taptap.sdk.relation.lite.internal.extensions.getTrackMessageType
import com.taptap.sdk.relation.lite.internal.model.Extra
import com.taptap.sdk.relation.lite.internal.model.FriendsListItem
import com.taptap.sdk.relation.lite.internal.model.MessageParams
import com.taptap.sdk.relation.lite.internal.model.MessageShareRequest
import com.taptap.sdk.relation.lite.internal.model.MessageSharingReq
import com.taptap.sdk.relation.lite.internal.model.SendSharingMessageResult
import com.taptap.sdk.relation.lite.internal.track.InvitePlaySendBtnClickEvent
import com.taptap.sdk.relation.lite.internal.track.InvitePlaySendBtnSendFailEvent
import com.taptap.sdk.relation.lite.internal.track.InvitePlaySendBtnSendSuccessEvent
import com.taptap.sdk.relation.lite.internal.track.SearchInputEndEvent
import com.taptap.sdk.relation.lite.internal.ui.widgets.EmptyTipsView
import com.taptap.sdk.relation.lite.internal.ui.widgets.RefreshLoadRecyclerView
import com.taptap.sdk.relation.lite.internal.ui.widgets.SearchActionCallback
import com.taptap.sdk.relation.lite.internal.ui.widgets.SearchWidget
import java.util.UUID
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString

internal class LandscapeInviteListFragment : BaseMessengerFragment() {

    private var emptyContainer: EmptyTipsView? = null
    /**
     * Adapter for the main friend list. Its selected items are the invite targets that the send
     * button reads.
     */
    private val inviteListAdapter = LandscapeInviteListAdapter()
    private var inviteListRv: RefreshLoadRecyclerView? = null
    /**
     * Guards onViewCreated so that view lookup and listener setup run only while it is false. It
     * is set to true at the end of that setup and is saved with the instance state.
     */
    private var isInitialized = false
    private var searchWidget: SearchWidget? = null
    /**
     * Adapter for the horizontal strip that mirrors the current selection. Removing an item here
     * unselects the same friend in inviteListAdapter.
     */
    private val sendListAdapter = LandscapeSendFriendAdapter()
    private var sendContainer: ViewGroup? = null
    private var sendEdit: EditText? = null
    private var sendRv: RecyclerView? = null
    override val trackPage: String = "invite_play_friend_list"
    override val layoutRes: Int
        get() = R.layout.relation_lite_fragment_landscape_invite_list
    /**
     * Team to invite friends into. An empty value means a plain game invite. It is set from the
     * arguments in onCreate and read when the send button is pressed.
     */
    private var teamId = ""
    /**
     * Latest search text. It is reported by the search-end tracking event and saved with the
     * instance state.
     */
    private var searchKeyword = ""
    /**
     * Cursor for the next page of friends. It is replaced by every page received, and an empty
     * value tells the list there are no more pages.
     */
    private var nextPage = ""

    /**
     * When the soft keyboard hides during an active search, submits a search-end event with the
     * last keyword and the number of rows the invite list holds at that moment.
     */
    private var keyboardChangeCallback: KeyboardChangeCallback =
        object : KeyboardChangeCallback {
            override fun onKeyboardHidden() {
                searchWidget?.let {
                    if (it.isSearching()) {
                        SearchInputEndEvent.Builder().apply {
                            action("searchInputEnd")
                            page("invite_play_friend_list")
                            objectType("search_user")
                            putExtras("search_keyword", searchKeyword)
                            putExtras("search_result_cnt", if (searchWidget?.isSearching() == true) inviteListAdapter.itemCount.toString() else "0")
                        }.build().submit()
                    }
                }
            }
        }

    /**
     * Wires the close button and the send button. Both are found through the fragment's view, so
     * this must run after that view exists, as it does from onViewCreated.
     */
    private fun initClickListeners() {
        view?.findViewById<View>(R.id.landscape_lite_invite_list_close)?.let {
            it.setDebounceClickListener {
                activity?.finish()
            }
        }

        view?.findViewById<View>(R.id.landscape_lite_invite_send_button)?.let {
            it.setDebounceClickListener {
                // When no friend is picked, nothing is sent or tracked, and a toast asks the
                // player to pick at least one.
                if (inviteListAdapter.getSelectedList().isEmpty()) {
                    showToast("请至少选择一位好友")
                } else {
                    // Invite targets are the sdkUserId values of the picked friends, in the order
                    // the adapter returns them.
                    val list = inviteListAdapter.getSelectedList().map { listItem ->
                        listItem.user.sdkUserId
                    }

                    InvitePlaySendBtnClickEvent.Builder().apply {
                        action("click")
                        page("invite_play_friend_list")
                        objectType("invite_play_send_btn")
                        putExtras("invite_friends_list", list.joinToString(","))
                        putExtras("invite_text", sendEdit?.text.toString())
                        putExtras("block", "invite_play_friend_list")
                    }.build().submit()

                    // One id is shared by every message from this click. It is sent as
                    // sendId and reported as send_message_id on failure, which ties the
                    // separate per-friend requests back to one press.
                    val sendId = UUID.randomUUID().toString()

                    // A non-empty teamId sends team_invite messages, and an empty one sends
                    // game_invite. The two branches differ only in that type and in the
                    // message_type label used on failure.
                    if (teamId.isNotEmpty()) {
                        // Sends one request per friend, each with its own callback. Success or
                        // failure toasts and events therefore happen once per recipient.
                        list.forEach {
                            RelationLiteRepository.sendSharingMessage(
                                MessageShareRequest(
                                    threadId = it,
                                    threadType = "user",
                                    contents = sendEdit?.text.toString(),
                                    sharing = try {
                                        // The sharing field carries the message params as JSON. If
                                        // encoding throws, the error is logged and the literal
                                        // fallback string is sent, so the request still goes out.
                                        TapJson.json.encodeToString(
                                            MessageSharingReq(
                                                messageParams = MessageParams(
                                                    objType = "team_invite",
                                                    objId = TapRelationLiteInternal.tapAppId,
                                                    extra = Extra(teamId)
                                                )
                                            )
                                        )
                                    } catch (e: Exception) {
                                        TapLogger.loge("TapJson", throwable = e)
                                        null
                                    } ?: "json convert error",
                                    sendId = sendId
                                ),
                                object : TapTapCallback<SendSharingMessageResult> {
                                    override fun onSuccess(result: SendSharingMessageResult) {
                                        // Submits one success event for each message item
                                        // returned, each tagged with the recipient id captured
                                        // from the enclosing loop.
                                        result.list.forEach { msgItem ->
                                            InvitePlaySendBtnSendSuccessEvent.Builder().apply {
                                                action("messageSendSuccess")
                                                page("invite_play_friend_list")
                                                objectType("invite_play_send_btn")
                                                putExtras("invite_sdk_user_id", it)
                                                putExtras("invite_text", sendEdit?.text.toString())
                                                putExtras("block", "invite_play_friend_list")
                                                putExtras("message_type", msgItem.getTrackMessageType())
                                                putExtras("message_id", msgItem.messageId)
                                                putExtras("game_id", TapRelationLiteInternal.tapAppId)
                                            }.build().submit()
                                        }
                                        showToast("邀请成功")
                                        // Closes the screen half a second after the success toast.
                                        // If the view is already gone, nothing is posted and the
                                        // activity stays open.
                                        view?.postDelayed({ activity?.finish() }, 500)
                                    }

                                    override fun onFail(exception: TapTapException) {
                                        // Shows the exception's error text, with the invite-failed
                                        // text passed as the fallback.
                                        showToast(exception.getErrorMessage("邀请失败"))
                                        InvitePlaySendBtnSendFailEvent.Builder().apply {
                                            action("messageSendFail")
                                            page("invite_play_friend_list")
                                            objectType("invite_play_send_btn")
                                            putArgs("failed_reason", exception.message ?: "")
                                            putExtras("invite_sdk_user_id", it)
                                            putExtras("invite_text", sendEdit?.text.toString())
                                            putExtras("block", "invite_play_friend_list")
                                            // A failure with no typed text is labelled as a
                                            // team-invite message, and a failure with typed text
                                            // as a words message.
                                            putExtras(
                                                "message_type",
                                                if (sendEdit?.text.isNullOrEmpty()) "message_invite_join_game_team" else "message_words"
                                            )
                                            putExtras("send_message_id", sendId)
                                        }.build().submit()
                                    }
                                }
                            )
                        }
                    } else {
                        // Same per-friend flow as the team branch, but with game_invite. Extra
                        // still receives teamId, which is empty on this path.
                        list.forEach {
                            RelationLiteRepository.sendSharingMessage(
                                MessageShareRequest(
                                    threadId = it,
                                    threadType = "user",
                                    contents = sendEdit?.text.toString(),
                                    sharing = try {
                                        TapJson.json.encodeToString(
                                            MessageSharingReq(
                                                messageParams = MessageParams(
                                                    objType = "game_invite",
                                                    objId = TapRelationLiteInternal.tapAppId,
                                                    extra = Extra(teamId)
                                                )
                                            )
                                        )
                                    } catch (e: Exception) {
                                        TapLogger.loge("TapJson", throwable = e)
                                        null
                                    } ?: "json convert error",
                                    sendId = sendId
                                ),
                                object : TapTapCallback<SendSharingMessageResult> {
                                    override fun onSuccess(result: SendSharingMessageResult) {
                                        result.list.forEach { msgItem ->
                                            InvitePlaySendBtnSendSuccessEvent.Builder().apply {
                                                action("messageSendSuccess")
                                                page("invite_play_friend_list")
                                                objectType("invite_play_send_btn")
                                                putExtras("invite_sdk_user_id", it)
                                                putExtras("invite_text", sendEdit?.text.toString())
                                                putExtras("block", "invite_play_friend_list")
                                                putExtras("message_type", msgItem.getTrackMessageType())
                                                putExtras("game_id", TapRelationLiteInternal.tapAppId)
                                                putExtras("message_id", msgItem.messageId)
                                            }.build().submit()
                                        }
                                        showToast("邀请成功")
                                        view?.postDelayed({ activity?.finish() }, 500)
                                    }

                                    override fun onFail(exception: TapTapException) {
                                        showToast(exception.getErrorMessage("邀请失败"))
                                        InvitePlaySendBtnSendFailEvent.Builder().apply {
                                            action("messageSendFail")
                                            page("invite_play_friend_list")
                                            objectType("invite_play_send_btn")
                                            putArgs("failed_reason", exception.message ?: "")
                                            putExtras("invite_sdk_user_id", it)
                                            putExtras("invite_text", sendEdit?.text.toString())
                                            putExtras("block", "invite_play_friend_list")
                                            // A failure with no typed text is labelled as a
                                            // game-online invite here, and a failure with typed
                                            // text as a words message.
                                            putExtras(
                                                "message_type",
                                                if (sendEdit?.text.isNullOrEmpty()) "message_invite_game_online" else "message_words"
                                            )
                                            putExtras("send_message_id", sendId)
                                        }.build().submit()
                                    }
                                }
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets up the vertical friend list, starts the first fetch, subscribes to both page flows and
     * links selection changes to the send strip. It reads inviteListRv and the other views, so it
     * must run after they are looked up.
     */
    private fun initInviteList() {
        inviteListRv?.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        inviteListRv?.adapter = inviteListAdapter
        inviteListRv?.setActionEnable(true)
        // Load-more reads nextPage when it fires, so it always asks for the page after the last
        // one received.
        inviteListRv?.onLoadMore = { RelationLiteDataStore.fetchFriendsList(nextPage) }

        // Both collectors start listening at once (Main.immediate), before the first fetch below,
        // because a page emitted while nobody listens is dropped.
        lifecycleScope.launch(Dispatchers.Main.immediate) {
            // Each appended page tells the list whether another page exists. For example, a
            // nextPage of "" passes false and ends load-more, while any other value keeps it on.
            // The new rows are then added to the adapter.
            RelationLiteDataStore.appendFriendsList.collectLatest {
                inviteListRv?.finishLoadMore(it.nextPage.isNotEmpty())
                nextPage = it.nextPage
                dispatchMain { inviteListAdapter.addData(it.list) }
            }
        }
        lifecycleScope.launch(Dispatchers.Main.immediate) {
            // The initial page replaces the whole list through updateFriendsList, which also
            // switches the empty view and search widget on or off.
            RelationLiteDataStore.initFriendsList.collectLatest {
                inviteListRv?.finishLoadMore(it.nextPage.isNotEmpty())
                nextPage = it.nextPage
                dispatchMain { updateFriendsList(it.list) }
            }
        }

        // Starts loading with the current nextPage, which is empty on first creation, and passes
        // true as the second argument.
        RelationLiteDataStore.fetchFriendsList(nextPage, true)

        inviteListAdapter.setOnSelectedChangeListener(object : OnSelectedListener {
            // A pick always adds the friend to the send strip and shows the strip. When the
            // adapter sets needReset, the search is cleared and the full loaded list is shown
            // again through updateFriendsList.
            override fun onSelected(friend: FriendsListItem, isEmpty: Boolean, needReset: Boolean) {
                sendListAdapter.addData(friend)
                if (sendContainer?.isVisible != true) {
                    sendContainer?.visible()
                }
                if (needReset) {
                    searchWidget?.reset()
                    updateFriendsList(RelationLiteDataStore.getFriendsList())
                }
            }

            override fun onUnselected(
                friend: FriendsListItem,
                isEmpty: Boolean,
                needReset: Boolean
            ) {
                sendListAdapter.removeData(friend)
                // Hides the send strip once its last friend is removed, and keeps it shown
                // otherwise.
                if (isEmpty) {
                    sendContainer?.gone()
                } else {
                    sendContainer?.visible()
                }
                // This reset restores the full list with setData only, so the empty view and
                // search widget visibility stay unchanged, unlike the reset in onSelected.
                if (needReset) {
                    searchWidget?.reset()
                    inviteListAdapter.setData(RelationLiteDataStore.getFriendsList())
                }
            }
        })
    }

    /**
     * Connects the search widget to the invite list. Typing filters the loaded friends locally,
     * and cancelling restores the full list.
     */
    private fun initSearch() {
        searchWidget?.setEnableCancel(true)
        searchWidget?.setActionCallback(object : SearchActionCallback {
            override fun onCancelSearch(edit: EditText) {
                // Turns refresh and load-more back on after a keyword search turned them off.
                inviteListRv?.setActionEnable(true)
                imeService.hideSoftInputFromWindow(edit.windowToken, 0)
                updateFriendsList(RelationLiteDataStore.getFriendsList())
            }

            override fun onKeywordChange(keyword: String) {
                searchKeyword = keyword
                // An empty keyword shows an empty list, not the full friend list. The full list
                // returns only through cancel or a selection reset.
                if (keyword.isEmpty()) {
                    inviteListAdapter.setData(emptyList())
                    inviteListRv?.visible()
                    emptyContainer?.hide()
                    return
                }

                // Refresh and load-more stay off while a keyword filters the rows, until
                // onCancelSearch turns them back on.
                inviteListRv?.setActionEnable(false)
                // Matches only friends already loaded, comparing the keyword against name or alias
                // and ignoring case. For example, the keyword "an" matches the name "Anna" or an
                // alias of "JAN".
                val filterList =
                    RelationLiteDataStore.getFriendsList().filter { listItem ->
                        listItem.user.name.contains(keyword, true) || listItem.user.alias.contains(keyword, true)
                    }
                if (filterList.isEmpty()) {
                    inviteListRv?.gone()
                    // Tips type 2 is used when a search finds no match, as opposed to type 1,
                    // which updateFriendsList uses when there are no friends at all.
                    emptyContainer?.setTipsType(2)
                    emptyContainer?.show()
                } else {
                    inviteListRv?.visible()
                    emptyContainer?.hide()
                }
                // The adapter receives the keyword together with the filtered rows.
                inviteListAdapter.setSearchData(filterList, keyword)
            }

            override fun onStartSearching() {
                RelationLiteTracker.click(
                    trackPage,
                    "search_user_input",
                    hashMapOf("ui_style_type" to "horizontal_screen")
                )
                // Clears the list when search starts, so nothing shows until a keyword is typed.
                inviteListAdapter.setData(emptyList())
            }
        })
    }

    /**
     * Replaces the adapter rows with the given list and switches views to match. An empty list
     * shows the no-friends tip and hides both the list and the search widget, since there is
     * nothing to search.
     */
    private fun updateFriendsList(list: List<FriendsListItem>) {
        if (list.isEmpty()) {
            emptyContainer?.setTipsType(1)
            emptyContainer?.show()
            inviteListRv?.gone()
            searchWidget?.gone()
        } else {
            emptyContainer?.hide()
            inviteListRv?.visible()
            searchWidget?.visible()
        }
        inviteListAdapter.setData(list)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the team id from the arguments, falling back to empty when the arguments or the
        // key are missing. A non-empty value selects the team-invite branch when sending.
        teamId = arguments?.getString(KEY_TEAM_ID, "") ?: ""
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the shared data store, removes the keyboard callback that onViewCreated
        // registered, and resets the init flag and cursor so a new view is set up again.
        RelationLiteDataStore.clear()
        TapRelationLiteInternal.unregisterKeyboardChangeCallback(keyboardChangeCallback)
        isInitialized = false
        nextPage = ""
    }

    override fun onResume() {
        super.onResume()
        emptyContainer?.onResume()
    }

    /**
     * Saves the keyword, the paging cursor and the init flag under plain string keys, which
     * onViewStateRestored reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("searchKeyword", searchKeyword)
        outState.putString("nextPage", nextPage)
        outState.putBoolean("isInitialized", isInitialized)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All setup sits behind isInitialized, so a second call on the same instance with the flag
        // set skips view lookup and wiring.
        if (!isInitialized) {
            initClickListeners()
            searchWidget = view.findViewById(R.id.landscape_lite_invite_list_search)
            sendRv = view.findViewById(R.id.landscape_lite_invite_send_rv)
            inviteListRv = view.findViewById(R.id.landscape_lite_invite_list_rv)
            sendContainer = view.findViewById(R.id.landscape_lite_invite_send_container)
            sendEdit = view.findViewById(R.id.landscape_lite_invite_send_edit)
            emptyContainer = view.findViewById(R.id.landscape_lite_invite_list_empty_container)
            // Registered here and unregistered in onDestroyView, so keyboard events reach this
            // fragment only while its view exists.
            TapRelationLiteInternal.registerKeyboardChangeCallback(keyboardChangeCallback)

            searchWidget?.setEditBackground(R.drawable.bg_input_edit_gray_landscape)

            initInviteList()

            sendRv?.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
            sendRv?.adapter = sendListAdapter
            // The strip only reports removals. Each removal unselects the friend in the main list
            // and hides the strip once it is empty.
            sendListAdapter.setSelectedListener(object : OnSelectedListener {
                override fun onUnselected(
                    friend: FriendsListItem,
                    isEmpty: Boolean,
                    needReset: Boolean
                ) {
                    inviteListAdapter.unselectFriend(friend)
                    if (isEmpty) {
                        sendContainer?.gone()
                    } else {
                        sendContainer?.visible()
                    }
                }
            })

            initSearch()
            isInitialized = true
        }
    }

    /**
     * Restores the saved keyword, cursor and init flag, each defaulting to empty or false when
     * missing. In the fragment lifecycle this runs after onViewCreated, so the restored values
     * take effect after that call's setup has already run.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        savedInstanceState?.let {
            searchKeyword = it.getString("searchKeyword", "")
            nextPage = it.getString("nextPage", "")
            isInitialized = it.getBoolean("isInitialized", false)
        }
    }

    companion object {
        private const val KEY_TEAM_ID = "KEY_TEAM_ID"

        /**
         * Builds the fragment with the team id stored in its arguments. The default empty id
         * produces game invites rather than team invites.
         */
        fun newInstance(teamId: String = "") = LandscapeInviteListFragment().apply {
            arguments = Bundle().apply {
                putString(KEY_TEAM_ID, teamId)
            }
        }
    }
}
