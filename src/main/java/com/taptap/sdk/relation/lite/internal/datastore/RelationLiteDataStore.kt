/*
 * Process-wide holder of the friends list and of shared flows that carry relation events to
 * collectors. fetchFriendsList asks RelationLiteRepository for one page. On success, a coroutine
 * in dataStoreScope replaces the list for the first page or extends it for later pages, then emits
 * that page on the matching flow. A later page that fails is emitted empty, with its cursor kept.
 */
package com.taptap.sdk.relation.lite.internal.datastore

import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.relation.lite.internal.RelationLiteRepository
import com.taptap.sdk.relation.lite.internal.model.FriendsFollowItem
import com.taptap.sdk.relation.lite.internal.model.FriendsList
import com.taptap.sdk.relation.lite.internal.model.FriendsListItem

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

internal object RelationLiteDataStore {

    /**
     * With default settings these flows have no replay and no buffer. emit suspends until current
     * collectors take the value, and a value emitted with no collectors is dropped.
     */
    val initFriendsList = MutableSharedFlow<FriendsList>()
    val appendFriendsList = MutableSharedFlow<FriendsList>()

    // 关注结果
    val followResult = MutableSharedFlow<FriendsFollowItem>()

    // 取消关注结果
    val unfollowResult = MutableSharedFlow<FriendsFollowItem>()

    // 显示用户资料提示
    val showUserProfileTips = MutableSharedFlow<Boolean>()

    /**
     * appendFriendsList, setFriendsList and clear lock on this object; getFriendsList does not.
     */
    private val _friendsList = mutableListOf<FriendsListItem>()

    /**
     * @param refresh 为 true 时先清空当前列表
     */
    fun fetchFriendsList(nextPage: String = "", refresh: Boolean = false) {
        if (refresh) {
            synchronized(this) { _friendsList.clear() }
        }
        RelationLiteRepository.getFriendsListInternal(nextPage, object : TapTapCallback<FriendsList> {
            override fun onSuccess(result: FriendsList) {
                dataStoreScope.launch {
                    // An empty nextPage means the first page. Example: "" replaces the list and
                    // emits on initFriendsList, while any token appends and emits on
                    // appendFriendsList.
                    if (nextPage.isEmpty()) {
                        setFriendsList(result.list)
                        initFriendsList.emit(result)
                    } else {
                        appendFriendsList(result.list)
                        appendFriendsList.emit(result)
                    }
                }
            }

            // A later page that fails comes back empty with its own cursor, so load-more can
            // ask for it again.
            override fun onFail(exception: TapTapException) {
                if (nextPage.isNotEmpty()) {
                    dataStoreScope.launch { appendFriendsList.emit(FriendsList(nextPage = nextPage)) }
                }
            }
        })
    }

    @Synchronized
    fun appendFriendsList(list: List<FriendsListItem>) {
        if (list.isEmpty()) {
            return
        }
        _friendsList.addAll(list)
    }

    @Synchronized
    fun clear() {
        _friendsList.clear()
    }

    /**
     * Returns the backing list itself, so later changes show through to the caller.
     */
    fun getFriendsList(): List<FriendsListItem> = _friendsList

    @Synchronized
    fun setFriendsList(list: List<FriendsListItem>) {
        // The list is replaced whole, so an empty result empties it.
        _friendsList.apply {
            clear()
            addAll(list)
        }
    }
}
