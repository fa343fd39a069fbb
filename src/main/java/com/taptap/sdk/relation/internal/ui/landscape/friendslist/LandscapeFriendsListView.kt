/*
 * The left pane of the landscape messenger: the friends list with a search bar, the new-fans icon
 * with its red dot, and a menu holding the new-message banner switch. It picks a friend on the
 * first list it gets (the friend the messenger was opened for, else the last one chatted with,
 * else the first), and tells the host of each pick.
 */
package com.taptap.sdk.relation.internal.ui.landscape.friendslist

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.components.androidx.popupwindow.ListItemDelegate
import com.taptap.sdk.components.support.popupwindow.CommonPopupWindow
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.FriendsListActionCallback
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.extensions.getName
import com.taptap.sdk.relation.internal.model.FriendsListItem
import com.taptap.sdk.relation.internal.model.RealtimeMuteMessage
import com.taptap.sdk.relation.internal.ui.widgets.EmptyTipsView
import com.taptap.sdk.relation.internal.ui.widgets.SearchActionCallback
import com.taptap.sdk.relation.internal.ui.widgets.SearchWidget
import com.taptap.sdk.relation.internal.ui.widgets.popupwindow.ToggleItemDelegate

/**
 * A FrameLayout that inflates its own layout and keeps the friend list, search box, fans dot and
 * menu in step. Its own field selectedFriend is the single source of the current pick, which the
 * adapter mirrors through selectedId.
 */
internal class LandscapeFriendsListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    /**
     * Told of every pick made through select, including the automatic pick on a fresh list. It is
     * not told when updateFriendsList swaps in a newer copy of the same friend.
     */
    private var selectedListener: FriendsItemSelectedListener? = null
    private var actionCallback: FriendsListActionCallback? = null
    /**
     * The full list from the last updateFriendsList. showFriends only filters what is drawn, while
     * picks, resets and mute lookups search this unfiltered list.
     */
    private var allFriends: List<FriendsListItem> = emptyList()
    /**
     * Empty means no filter. It also decides the empty-tips type: 1 when there are no friends at
     * all, 2 when a search matched none.
     */
    private var keyword = ""

    /**
     * Only select, updateFriendsList and resetSelect change this, so the host reads the current
     * pick here.
     */
    var selectedFriend: FriendsListItem? = null
        private set

    /**
     * Row taps go through select, so tapping the friend already picked does nothing.
     */
    private val adapter = LandscapeFriendsListAdapter { select(it) }
    private val search: SearchWidget
    private val emptyTips: EmptyTipsView
    private val applyDot: View

    init {
        View.inflate(context, R.layout.view_landscape_friends_list, this)
        search = requireViewById(R.id.landscape_friends_search)
        emptyTips = requireViewById(R.id.landscape_friends_empty_tips)
        applyDot = requireViewById(R.id.landscape_friends_apply_list_dot)
        requireViewById<RecyclerView>(R.id.landscape_friends_list_rv).also {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
        // The dot is hidden at once, before the host handles the click; a later updateFollowCount
        // above zero shows it again.
        requireViewById<View>(R.id.landscape_friends_apply_list_icon).setOnClickListener {
            applyDot.gone()
            actionCallback?.onApplyListClick()
        }
        requireViewById<View>(R.id.landscape_friends_menu_icon).setOnClickListener { showMenu(it) }
        search.setActionCallback(object : SearchActionCallback {
            override fun onKeywordChange(keyword: String) {
                // The parameter shares the field's name, so the view's field is named explicitly.
                this@LandscapeFriendsListView.keyword = keyword
                showFriends()
            }

            // Cancelling clears the filter, so the full list is drawn again.
            override fun onCancelSearch(edit: android.widget.EditText) {
                keyword = ""
                showFriends()
            }
        })
    }

    fun setFriendItemSelectedListener(listener: FriendsItemSelectedListener) {
        selectedListener = listener
    }

    fun setActionCallback(callback: FriendsListActionCallback) {
        actionCallback = callback
    }

    fun isSearching(): Boolean = search.isSearching()

    /**
     * The current pick is kept when the new list holds a friend with the same sdkUserId.
     * Otherwise, on a non-empty list, it picks the anchor friend, else the last-chat friend, else
     * the first. Example: pick "a", new list [b, c], no anchor, last chat "c" gives select(c). An
     * empty list leaves the pick untouched.
     */
    fun updateFriendsList(list: List<FriendsListItem>) {
        allFriends = list
        // Rows are set first so that the notifyDataSetChanged inside select redraws the new rows.
        showFriends()
        val selectedId = selectedFriend?.user?.sdkUserId
        val stillThere = list.firstOrNull { it.user.sdkUserId == selectedId }
        if (stillThere != null) {
            // The newer copy is stored without calling select, so the listener is not told again
            // and the highlighted id stays the same.
            selectedFriend = stillThere
        } else if (list.isNotEmpty()) {
            val anchor = TapRelationInternal.anchorFriendId.ifEmpty { TapRelationInternal.lastChatFriendId }
            // The anchor is used once; clearing it makes later lists fall back to the last-chat
            // friend.
            TapRelationInternal.anchorFriendId = ""
            select(list.firstOrNull { it.user.sdkUserId == anchor } ?: list.first())
        }
    }

    fun updateFollowCount(count: Int) {
        // Any positive count shows the dot; zero or less hides it.
        if (count > 0) applyDot.visible() else applyDot.gone()
    }

    fun onRealtimeMessageReceived(threadId: String) {
        adapter.notifyFriendChanged(threadId)
    }

    fun onRealtimeMuteMessageReceived(message: RealtimeMuteMessage) {
        // The mute flag is written into the cached friend itself, so its row shows it when
        // rebound. A sender who is not a friend changes nothing.
        allFriends.firstOrNull { it.user.sdkUserId == message.senderId }?.let {
            it.messageInboxInfo.isMute = message.isMute
            adapter.notifyFriendChanged(it.user.sdkUserId)
        }
    }

    /** Drops the selection (its friend is gone) and picks the first friend left, if any. */
    fun resetSelect() {
        // The pick is cleared first, because select returns early for the id it already holds. On
        // an empty list only the redraw runs, which drops the highlight.
        selectedFriend = null
        adapter.selectedId = ""
        allFriends.firstOrNull()?.let { select(it) } ?: adapter.notifyDataSetChanged()
    }

    private fun select(item: FriendsListItem) {
        // Picking the same sdkUserId again neither redraws nor notifies the listener.
        if (item.user.sdkUserId == selectedFriend?.user?.sdkUserId) return
        selectedFriend = item
        adapter.selectedId = item.user.sdkUserId
        adapter.notifyDataSetChanged()
        selectedListener?.onFriendsSelected(item)
    }

    private fun showFriends() {
        // Case-insensitive substring match on the display name. Example: keyword "an" keeps "Anna"
        // and "Dan".
        val shown = if (keyword.isEmpty()) allFriends else allFriends.filter { it.getName().contains(keyword, true) }
        adapter.setData(shown)
        if (shown.isEmpty()) {
            emptyTips.setTipsType(if (keyword.isEmpty()) 1 else 2)
            emptyTips.show()
        } else {
            emptyTips.hide()
        }
    }

    /**
     * A new popup is built on each tap. Its one toggle starts from
     * TapRelationInternal.isNotificationEnable and only forwards the new value to the action
     * callback.
     */
    private fun showMenu(anchor: View) {
        CommonPopupWindow.Builder(context)
            .setDelegate(
                ListItemDelegate.Builder()
                    .use { it.register(ToggleItemDelegate.Toggle::class.java, ToggleItemDelegate()) }
                    .setItems(listOf(
                        ToggleItemDelegate.Toggle("新消息横幅提示", TapRelationInternal.isNotificationEnable) { checked ->
                            actionCallback?.onNotificationCheckChanged(checked)
                        }
                    ))
                    .build()
            )
            .setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .build()
            .showAsDropDown(anchor)
    }
}
