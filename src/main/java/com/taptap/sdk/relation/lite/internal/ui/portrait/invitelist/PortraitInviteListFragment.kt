/*
 * Shows a portrait invite screen where the user picks friends from a paged list, optionally
 * filtered by a local search, and sends each chosen friend an invite message before the screen
 * closes. onCreate reads the team id. onViewCreated binds the views and links the horizontal
 * selected-friends strip to the vertical friend list. It then registers the keyboard callback,
 * sets up search, and starts the first page fetch from RelationLiteDataStore. Two flows from that
 * store, one for the initial page and one for appended pages, fill the list adapter and advance
 * the shared nextPage cursor. onDestroyView undoes the keyboard registration and clears the store.
 */
package com.taptap.sdk.relation.lite.internal.ui.portrait.invitelist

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
import com.taptap.sdk.kit.internal.extensions.setDebounceClickListener
import com.taptap.sdk.kit.internal.extensions.showToast
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.relation.lite.R
import com.taptap.sdk.relation.lite.internal.KeyboardChangeCallback
import com.taptap.sdk.relation.lite.internal.RelationLiteRepository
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
import com.taptap.sdk.relation.lite.internal.track.SearchInputClickEvent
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

/**
 * The current selection lives in inviteListAdapter.getSelectedList() and is mirrored in
 * sendListAdapter, so every select or unselect must update both adapters.
 */
internal class PortraitInviteListFragment : BaseMessengerFragment() {

    /** 邀请列表适配器 */
    private val inviteListAdapter = PortraitInviteListAdapter()

    /** 发送列表RecyclerView适配器 */
    private val sendListAdapter = PortraitSendFriendAdapter()

    /** 组队场景下传递的teamId */
    private var teamId: String = ""

    /** 搜索组件 */
    private var searchWidget: SearchWidget? = null

    /** 发送列表RecyclerView */
    private var sendRv: RecyclerView? = null

    /** 邀请列表RecyclerView */
    private var inviteListRv: RefreshLoadRecyclerView? = null

    /** 发送列表容器 */
    private var sendContainer: ViewGroup? = null

    /** 发送列表文本输入框 */
    private var sendEdit: EditText? = null

    /** 空内容展示View */
    private var emptyContainer: EmptyTipsView? = null

    /** 记录最新的搜索关键词 */
    private var searchKeyword = ""

    /**
     * Paging cursor from the data store. It starts empty for the first fetch and is overwritten by
     * both the init and append flows; an empty value after a fetch means no more pages, so
     * load-more is finished with false.
     */
    private var nextPage: String = ""

    /** 键盘状态回调接口 */
    private val keyboardChangeCallback = object : KeyboardChangeCallback {
        // Reports a search-end event only while the search widget is in searching state, so hiding
        // the keyboard outside a search logs nothing.
        override fun onKeyboardHidden() {
            // 键盘收起的同时发送搜索结束事件
            if (searchWidget?.isSearching() == true) {
                SearchInputEndEvent.Builder()
                    .action("searchInputEnd")
                    .page("invite_play_friend_list")
                    .objectType("search_user")
                    .putExtras("search_keyword", searchKeyword)
                    .putExtras(
                        "search_result_cnt",
                        if (searchWidget?.isSearching() == true) {
                            // The reported count is the adapter's current row count, i.e. the
                            // filtered matches on screen; for example a keyword matching 3 friends
                            // sends "3".
                            inviteListAdapter.itemCount.toString()
                        } else {
                            "0"
                        },
                    )
                    .build()
                    .submit()
            }
        }
    }

    /**
     * Same page name that every tracking event in this screen is built with.
     */
    override val trackPage: String = "invite_play_friend_list"

    override val layoutRes: Int = R.layout.relation_lite_fragment_portrait_invite

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read back from the key written by newInstance; a missing argument or null value becomes
        // "", which makes the send button use the game_invite branch instead of team_invite.
        teamId = arguments?.getString("KEY_TEAM_ID", "") ?: ""
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the shared data store this screen reads its friends list from, together with the
        // view teardown.
        RelationLiteDataStore.clear()
        // Pairs with the registration in onViewCreated, so the callback never fires after the view
        // and its fields are gone.
        TapRelationLiteInternal.unregisterKeyboardChangeCallback(keyboardChangeCallback)
    }

    override fun onResume() {
        super.onResume()
        // Forwards the resume to the empty-tips view so it can refresh itself when the screen
        // returns.
        emptyContainer?.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All views are kept in nullable fields, so every later access goes through ?. and
        // silently does nothing if a view is missing.
        searchWidget = view.findViewById(R.id.portrait_invite_search_widget)
        sendRv = view.findViewById(R.id.portrait_invite_send_rv)
        inviteListRv = view.findViewById(R.id.portrait_invite_list_rv)
        sendContainer = view.findViewById(R.id.portrait_invite_send_container)
        sendEdit = view.findViewById(R.id.portrait_invite_send_edit)
        emptyContainer = view.findViewById(R.id.portrait_invite_list_empty_container)

        // 设置选中的列表展示
        sendRv?.layoutManager = LinearLayoutManager(
            activity,
            LinearLayoutManager.HORIZONTAL,
            false,
        )
        sendRv?.adapter = sendListAdapter
        // Removing a friend from the strip pushes the change back into the main list adapter,
        // keeping both selections in step; isEmpty says whether the strip has no friends left,
        // which decides whether its container is hidden.
        sendListAdapter.setSelectedListener(object : OnSelectedListener {
            override fun onUnselected(
                friend: FriendsListItem,
                isEmpty: Boolean,
                fromSearch: Boolean,
            ) {
                inviteListAdapter.unselectFriend(friend)
                if (isEmpty) {
                    sendContainer?.gone()
                } else {
                    sendContainer?.visible()
                }
            }
        })

        // 初始化按钮点击事件
        initClickListeners()

        // 设置键盘状态监听器
        TapRelationLiteInternal.registerKeyboardChangeCallback(keyboardChangeCallback)

        // 设置搜索组件
        initSearch()

        // 设置邀请好友列表
        initInviteList()
    }

    /**
     * 初始化各个点击器
     */
    private fun initClickListeners() {
        // The close icon ends the whole hosting activity, not just this fragment.
        view?.findViewById<View>(R.id.portrait_friends_list_close_icon)?.setDebounceClickListener {
            activity?.finish()
        }

        view?.findViewById<View>(R.id.portrait_invite_send_button)
            ?.setDebounceClickListener {
                // Sending requires at least one selected friend; otherwise a toast is shown and no
                // event or request is made.
                if (inviteListAdapter.getSelectedList().isEmpty()) {
                    showToast("请至少选择一位好友")
                    return@setDebounceClickListener
                }
                // Only sdkUserId values are sent; the list keeps the adapter's selection order.
                val list = inviteListAdapter.getSelectedList().map {
                    it.user.sdkUserId
                }
                // One click event per press, with the ids comma-joined, e.g. two friends "a" and
                // "b" give "a,b".
                InvitePlaySendBtnClickEvent.Builder()
                    .action("click")
                    .page("invite_play_friend_list")
                    .objectType("invite_play_send_btn")
                    .putExtras("invite_friends_list", list.joinToString(","))
                    .putExtras("invite_text", "${sendEdit?.text}")
                    .putExtras("block", "invite_play_friend_list")
                    .build()
                    .submit()
                // A single id is generated per press and shared by every per-friend request, so
                // all messages from one press carry the same sendMessageId; only the fail event
                // records it.
                val sendMessageId = UUID.randomUUID().toString()
                // A non-empty teamId sends team_invite messages, an empty one sends game_invite
                // messages; both branches build one request per friend.
                if (teamId.isNotEmpty()) {
                    // Requests are independent: each callback reports for its own userId, and each
                    // success shows a toast and schedules the close, so with several friends the
                    // first success already starts the 500 ms exit whatever the others return.
                    list.forEach { userId ->
                        val message = "${sendEdit?.text}"
                        // The message params carry the invite type, the app id and the teamId, and
                        // are sent to the server as a JSON string.
                        val req = MessageSharingReq(
                            messageParams = MessageParams(
                                objType = "team_invite",
                                objId = TapRelationLiteInternal.tapAppId,
                                extra = Extra(teamId = teamId),
                            ),
                        )
                        // 序列化失败时记录日志并使用占位文本
                        val params = try {
                            // If serialization throws, the error is logged and the literal
                            // fallback text is sent as sharing instead, so the request is
                            // still made.
                            TapJson.json.encodeToString(req)
                        } catch (e: Exception) {
                            TapLogger.loge("TapJson", throwable = e)
                            null
                        } ?: "json convert error"
                        // The typed text goes in contents (possibly empty), separate from the
                        // structured params.
                        RelationLiteRepository.sendSharingMessage(
                            MessageShareRequest(
                                threadId = userId,
                                threadType = "user",
                                contents = message,
                                sharing = params,
                                sendId = sendMessageId,
                            ),
                            object : TapTapCallback<SendSharingMessageResult> {
                                override fun onSuccess(result: SendSharingMessageResult) {
                                    // One success event per item in the server result, each tagged
                                    // with that item's message type and id.
                                    result.list.forEach {
                                        InvitePlaySendBtnSendSuccessEvent.Builder()
                                            .action("messageSendSuccess")
                                            .page("invite_play_friend_list")
                                            .objectType("invite_play_send_btn")
                                            .putExtras("invite_sdk_user_id", userId)
                                            .putExtras("invite_text", "${sendEdit?.text}")
                                            .putExtras("block", "invite_play_friend_list")
                                            .putExtras("message_type", it.getTrackMessageType())
                                            .putExtras("message_id", it.messageId)
                                            .putExtras("game_id", TapRelationLiteInternal.tapAppId)
                                            .build()
                                            .submit()
                                    }
                                    // The toast is shown after the events here; the exit is posted
                                    // on the view so it is skipped if the view is already gone.
                                    showToast("邀请成功")
                                    // 延时退出
                                    view?.postDelayed(
                                        {
                                            // The 500 ms delay lets the success toast appear
                                            // before the activity closes.
                                            activity?.finish()
                                        },
                                        500,
                                    )
                                }

                                // Shows the exception's message, or the given fallback text when
                                // it has none, then logs the failure.
                                override fun onFail(exception: TapTapException) {
                                    showToast(exception.getErrorMessage("邀请失败"))
                                    // message_type is derived from the input: empty text gives
                                    // "message_invite_join_game_team", any text gives
                                    // "message_words".
                                    InvitePlaySendBtnSendFailEvent.Builder()
                                        .action("messageSendFail")
                                        .page("invite_play_friend_list")
                                        .objectType("invite_play_send_btn")
                                        .putArgs(
                                            "failed_reason",
                                            exception.message ?: "",
                                        )
                                        .putExtras("invite_sdk_user_id", userId)
                                        .putExtras("invite_text", "${sendEdit?.text}")
                                        .putExtras("block", "invite_play_friend_list")
                                        .putExtras(
                                            "message_type",
                                            if (sendEdit?.text.isNullOrEmpty()) {
                                                "message_invite_join_game_team"
                                            } else {
                                                "message_words"
                                            },
                                        )
                                        .putExtras("send_message_id", sendMessageId)
                                        .build()
                                        .submit()
                                }
                            },
                        )
                    }
                } else {
                    // teamId为空时则发送的是在线邀请消息
                    list.forEach { userId ->
                        val message = "${sendEdit?.text}"
                        // Same flow as the team branch but with type game_invite; Extra still gets
                        // teamId, which is always empty here.
                        val req = MessageSharingReq(
                            messageParams = MessageParams(
                                objType = "game_invite",
                                objId = TapRelationLiteInternal.tapAppId,
                                extra = Extra(teamId = teamId),
                            ),
                        )
                        // 序列化失败时记录日志并使用占位文本
                        val params = try {
                            TapJson.json.encodeToString(req)
                        } catch (e: Exception) {
                            TapLogger.loge("TapJson", throwable = e)
                            null
                        } ?: "json convert error"
                        RelationLiteRepository.sendSharingMessage(
                            MessageShareRequest(
                                threadId = userId,
                                threadType = "user",
                                contents = message,
                                sharing = params,
                                sendId = sendMessageId,
                            ),
                            object : TapTapCallback<SendSharingMessageResult> {
                                override fun onSuccess(result: SendSharingMessageResult) {
                                    // In this branch the toast comes before the per-item success
                                    // events.
                                    showToast("邀请成功")
                                    result.list.forEach {
                                        InvitePlaySendBtnSendSuccessEvent.Builder()
                                            .action("messageSendSuccess")
                                            .page("invite_play_friend_list")
                                            .objectType("invite_play_send_btn")
                                            .putExtras("invite_sdk_user_id", userId)
                                            .putExtras("invite_text", "${sendEdit?.text}")
                                            .putExtras("block", "invite_play_friend_list")
                                            .putExtras("message_type", it.getTrackMessageType())
                                            .putExtras("game_id", TapRelationLiteInternal.tapAppId)
                                            .putExtras("message_id", it.messageId)
                                            .build()
                                            .submit()
                                    }
                                    // 延时退出
                                    view?.postDelayed(
                                        {
                                            activity?.finish()
                                        },
                                        500,
                                    )
                                }

                                // For game invites, empty text is tagged
                                // "message_invite_game_online" and any text "message_words".
                                override fun onFail(exception: TapTapException) {
                                    showToast(exception.getErrorMessage("邀请失败"))
                                    InvitePlaySendBtnSendFailEvent.Builder()
                                        .action("messageSendFail")
                                        .page("invite_play_friend_list")
                                        .objectType("invite_play_send_btn")
                                        .putArgs(
                                            "failed_reason",
                                            exception.message ?: "",
                                        )
                                        .putExtras("invite_sdk_user_id", userId)
                                        .putExtras("invite_text", "${sendEdit?.text}")
                                        .putExtras("block", "invite_play_friend_list")
                                        .putExtras(
                                            "message_type",
                                            if (sendEdit?.text.isNullOrEmpty()) {
                                                "message_invite_game_online"
                                            } else {
                                                "message_words"
                                            },
                                        )
                                        .putExtras("send_message_id", sendMessageId)
                                        .build()
                                        .submit()
                                }
                            },
                        )
                    }
                }
            }
    }

    /**
     * 初始化邀请好友列列表
     */
    private fun initInviteList() {
        // initInviteList: the vertical friend list whose rows drive the selection.
        inviteListRv?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        inviteListRv?.adapter = inviteListAdapter
        // Load-more is on by default; a keyword search turns it off and cancelling the search
        // turns it back on.
        inviteListRv?.setActionEnable(true)
        // Each load-more fetches the page after the current cursor; the result arrives through the
        // append flow collected below.
        inviteListRv?.onLoadMore = {
            RelationLiteDataStore.fetchFriendsList(nextPage)
        }

        // 添加/删除发送的列表中的好友
        inviteListAdapter.setOnSelectedChangeListener(object : OnSelectedListener {
            // Selecting a row adds it to the strip and always shows the strip's container.
            override fun onSelected(friend: FriendsListItem, isEmpty: Boolean, fromSearch: Boolean) {
                sendListAdapter.addData(friend)
                sendContainer?.visible()
                // After picking from search results, the search is reset and the full fetched list
                // is restored, including the empty-state handling.
                if (fromSearch) {
                    // 如果是从搜索好友页面选中的，则展示好友后重置搜索，并切换到普通的列表
                    searchWidget?.reset()
                    updateFriendsList(RelationLiteDataStore.getFriendsList())
                }
            }

            // Unselecting removes the friend from the strip and hides its container once nothing
            // is selected.
            override fun onUnselected(friend: FriendsListItem, isEmpty: Boolean, fromSearch: Boolean) {
                sendListAdapter.removeData(friend)
                if (isEmpty) {
                    sendContainer?.gone()
                } else {
                    sendContainer?.visible()
                }
                if (fromSearch) {
                    // 如果是从搜索界面取消选中的，更新好友列表的状态
                    searchWidget?.reset()
                    // Uses setData directly, so unlike updateFriendsList it leaves the empty-tips
                    // view and search widget visibility as they are.
                    inviteListAdapter.setData(RelationLiteDataStore.getFriendsList())
                }
            }
        })

        // Appended pages are added to the end of the list; collectLatest drops unfinished handling
        // of an older emission when a newer one arrives.
        // Both collectors start listening at once (Main.immediate), before the first fetch, because
        // a page emitted while nobody listens is dropped.
        lifecycleScope.launch(Dispatchers.Main.immediate) {
            RelationLiteDataStore.appendFriendsList.collectLatest { friendsAppendList ->
                inviteListRv?.finishLoadMore(friendsAppendList.nextPage.isNotEmpty())
                // The cursor is updated before the rows are added, so a load-more triggered
                // meanwhile asks for the following page.
                nextPage = friendsAppendList.nextPage
                dispatchMain {
                    inviteListAdapter.addData(friendsAppendList.list)
                }
            }
        }

        // The initial page replaces the whole list through updateFriendsList, which also decides
        // between the list and the no-friends tips.
        lifecycleScope.launch(Dispatchers.Main.immediate) {
            RelationLiteDataStore.initFriendsList.collectLatest { friendsInitList ->
                inviteListRv?.finishLoadMore(friendsInitList.nextPage.isNotEmpty())
                nextPage = friendsInitList.nextPage
                dispatchMain {
                    updateFriendsList(friendsInitList.list)
                }
            }
        }
        // First fetch from the empty cursor; its result is not returned here but delivered through
        // the flows collected above.
        RelationLiteDataStore.fetchFriendsList(nextPage, true)
    }

    /**
     * 初始化搜索组件
     */
    private fun initSearch() {
        // Enables the search widget's cancel action, which leads to onCancelSearch below.
        searchWidget?.setEnableCancel(true)
        searchWidget?.setActionCallback(object : SearchActionCallback {
            // Cancelling re-enables load-more, closes the keyboard and returns to the full,
            // unfiltered list.
            override fun onCancelSearch(edit: EditText) {
                inviteListRv?.setActionEnable(true)
                // 清除后隐藏输入法
                imeService.hideSoftInputFromWindow(edit.windowToken, 0)

                // 还原到未搜索的状态
                updateFriendsList(RelationLiteDataStore.getFriendsList())
            }

            // Called on each keyword edit; the keyword is kept so the search-end event can report
            // it.
            override fun onKeywordChange(keyword: String) {
                searchKeyword = keyword
                // An empty keyword clears the rows but shows the list area with no tips, and
                // leaves load-more in whatever state the last search left it.
                if (keyword.isEmpty()) {
                    inviteListAdapter.setData(listOf())
                    inviteListRv?.visible()
                    emptyContainer?.hide()
                    return
                }
                // 清空空内容提示
                emptyContainer?.hide()

                // 搜索开始时禁用加载更多
                inviteListRv?.setActionEnable(false)

                // Filtering is local, over the pages fetched so far only; it matches name or alias
                // case-insensitively, e.g. "AN" matches the name "Anna" and the alias "dan".
                val result = RelationLiteDataStore.getFriendsList().filter {
                    it.user.name.contains(keyword, ignoreCase = true) ||
                        it.user.alias.contains(keyword, ignoreCase = true)
                }
                // With no matches the list is hidden and the tips view shows type 2, the
                // no-search-result tips.
                if (result.isEmpty()) {
                    inviteListRv?.gone()
                    // 搜索无结果的提示
                    emptyContainer?.setTipsType(2)
                    emptyContainer?.show()
                } else {
                    inviteListRv?.visible()
                    emptyContainer?.hide()
                }
                // The keyword is passed along with the matches so the adapter can use it when
                // showing search results.
                inviteListAdapter.setSearchResult(result, keyword)
            }

            // Entering search logs the input click and empties the list, so nothing shows until a
            // keyword is typed.
            override fun onStartSearching() {
                SearchInputClickEvent.Builder()
                    .action("click")
                    .page("invite_play_friend_list")
                    .objectType("search_user_input")
                    .build()
                    .submit()
                // 先清空数据
                inviteListAdapter.setData(listOf())
            }
        })
    }

    /**
     * 更新邀请好友列表的界面，包括空内容的提示界面
     */
    internal fun updateFriendsList(list: List<FriendsListItem>) {
        // With no friends the tips view shows type 1 and both the list and the search widget are
        // hidden, so search cannot be opened on an empty list.
        if (list.isEmpty()) {
            // 没有好友的提示
            emptyContainer?.setTipsType(1)
            emptyContainer?.show()
            inviteListRv?.gone()
            searchWidget?.gone()
        } else {
            emptyContainer?.hide()
            inviteListRv?.visible()
            searchWidget?.visible()
        }

        // 更新邀请好友列表
        inviteListAdapter.setData(list)
    }

    companion object {
        /**
         * Writes teamId under the same key onCreate reads; passing "" makes the send button use
         * game invites.
         */
        fun newInstance(teamId: String): PortraitInviteListFragment {
            return PortraitInviteListFragment().apply {
                arguments = Bundle().apply {
                    putString("KEY_TEAM_ID", teamId)
                }
            }
        }
    }
}
