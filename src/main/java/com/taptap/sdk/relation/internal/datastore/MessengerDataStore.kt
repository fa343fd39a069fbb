/*
 * The messenger's cache shared by its pages: the friends list (fetched page by page, then kept up
 * to date by sends, realtime messages, aliases, drafts and unfollows), the unread counters, the
 * emoji panel with the recently used emoji, and the friends' activity status (polled while a
 * messenger is in front) with the chatting friend's label.
 *
 * friendsList replays the latest list to a page that starts collecting after it changed (the pages
 * collect it once started, when their views exist); setAlias and chattingFriendActivityStatus
 * replay nothing. followCount and unreadMessageCount are state, collected once the page is resumed.
 */
package com.taptap.sdk.relation.internal.datastore

import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.relation.internal.RelationApi
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.logger.logError
import com.taptap.sdk.relation.internal.model.ActivityLabel
import com.taptap.sdk.relation.internal.model.Emoji
import com.taptap.sdk.relation.internal.model.EmojiGroup
import com.taptap.sdk.relation.internal.model.FriendsList
import com.taptap.sdk.relation.internal.model.FriendsListItem
import com.taptap.sdk.relation.internal.model.LoopFriendsActivityStatusList
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.model.RealtimeChatMessage
import com.taptap.sdk.relation.internal.model.UnreadTotalResponse
import com.taptap.sdk.relation.internal.poller.ActivityStatusPoller
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow

object MessengerDataStore {
    /** New followers not yet seen. */
    val followCount = MutableStateFlow(0)

    /** Unread chat messages. */
    val unreadMessageCount = MutableStateFlow(0)

    private val friends = mutableListOf<FriendsListItem>()

    private val _friendsList = changes<List<FriendsListItem>>(replay = 1)

    /** The friends list after each change. */
    val friendsList: SharedFlow<List<FriendsListItem>> = _friendsList

    private val _setAlias = changes<Pair<String, String>>()

    /** A friend's new alias: (sdkUserId, alias). */
    val setAlias: SharedFlow<Pair<String, String>> = _setAlias

    private val _chattingFriendActivityStatus = changes<ActivityLabel>()

    /** The activity label of the friend being chatted with. */
    val chattingFriendActivityStatus: SharedFlow<ActivityLabel> = _chattingFriendActivityStatus

    /** Fetches the friends' activity status while a messenger is in front (BaseMessengerActivity). */
    internal val activityStatusPoller = ActivityStatusPoller { fetchActivityStatus() }

    private val drafts = HashMap<String, String>()

    var emojiGroup: EmojiGroup = EmojiGroup()
        private set

    /** The emoji used last, the latest first. */
    val recentUsedEmoji = mutableListOf<Emoji>()

    private fun <T> changes(replay: Int = 0) =
        MutableSharedFlow<T>(replay, extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    fun getFriendsList(): List<FriendsListItem> = synchronized(friends) { friends.toList() }

    private fun changeFriends(change: MutableList<FriendsListItem>.() -> Unit) {
        val list = synchronized(friends) {
            friends.change()
            friends.toList()
        }
        _friendsList.tryEmit(list)
    }

    /**
     * Fetches the friends list from its first page on, each page added to the list as it comes,
     * and the unread counters.
     */
    fun fetchFriendsList(nextPage: String = "") {
        if (nextPage.isEmpty()) {
            fetchUnreadCount()
        }
        RelationApi.fetchFriendsList(object : TapTapCallback<FriendsList> {
            override fun onSuccess(result: FriendsList) {
                appendFriendsList(result.list, nextPage.isNotEmpty())
                if (result.nextPage.isNotEmpty() && result.list.isNotEmpty()) {
                    fetchFriendsList(result.nextPage)
                }
            }

            override fun onFail(exception: TapTapException) {
                logError("fetchFriendsList failed", exception)
            }
        }, nextPage)
    }

    /**
     * Fetches the friends' activity status from its first page on: each friend in the list gets
     * theirs, and the chatting friend's label goes to chattingFriendActivityStatus.
     */
    private fun fetchActivityStatus(nextPage: String = "") {
        RelationApi.multiGetActivityStatus(nextPage, object : TapTapCallback<LoopFriendsActivityStatusList> {
            override fun onSuccess(result: LoopFriendsActivityStatusList) {
                val statuses = result.list.associate { it.sdkUserId to it.activityStatus }
                synchronized(friends) { friends.forEach { friend -> statuses[friend.user.sdkUserId]?.let { friend.activityStatus = it } } }
                statuses[TapRelationInternal.currentChattingFriend.user.sdkUserId]?.let { _chattingFriendActivityStatus.tryEmit(it.label) }
                if (result.nextPage.isNotEmpty() && result.list.isNotEmpty()) {
                    fetchActivityStatus(result.nextPage)
                }
            }

            override fun onFail(exception: TapTapException) {
                logError("multiGetActivityStatus failed", exception)
            }
        })
    }

    private fun fetchUnreadCount() {
        RelationApi.fetchUnreadCount(object : TapTapCallback<UnreadTotalResponse> {
            override fun onSuccess(result: UnreadTotalResponse) {
                followCount.value = result.followCount
                unreadMessageCount.value = result.messageUnreadCount
            }

            override fun onFail(exception: TapTapException) {
                logError("fetchUnreadCount failed", exception)
            }
        })
    }

    /**
     * Adds friends to the list, a new friend or a later page; without append, the list starts over
     * with them. A friend already in the list is replaced.
     */
    fun appendFriendsList(list: List<FriendsListItem>, append: Boolean) {
        changeFriends {
            if (!append) clear()
            val ids = list.map { it.user.sdkUserId }.toSet()
            removeAll { it.user.sdkUserId in ids }
            addAll(list)
            forEach { it.hasDraft = drafts[it.user.sdkUserId].orEmpty().isNotEmpty() }
        }
    }

    /** A received message moves its thread to the top, with its summary and one more unread. */
    fun updateFriendsListByRealtimeMessage(message: RealtimeChatMessage) {
        val threadId = message.thread.threadId
        changeFriends {
            val index = indexOfFirst { it.user.sdkUserId == threadId }
            if (index < 0) return@changeFriends
            val friend = removeAt(index)
            friend.messageInboxInfo.summary = message.message.summary
            if (TapRelationInternal.currentChattingFriend.user.sdkUserId != threadId) {
                friend.messageInboxInfo.unreadCount += 1
            }
            add(0, friend)
        }
    }

    /** A sent message moves its thread to the top, with its summary. */
    fun updateFriendsListBySendMessage(threadId: String, message: MessageItem) {
        changeFriends {
            val index = indexOfFirst { it.user.sdkUserId == threadId }
            if (index < 0) return@changeFriends
            val friend = removeAt(index)
            friend.messageInboxInfo.summary = message.summary
            add(0, friend)
        }
    }

    fun removeFriend(sdkUserId: String) {
        changeFriends { removeAll { it.user.sdkUserId == sdkUserId } }
    }

    fun updateAlias(sdkUserId: String, alias: String) {
        changeFriends { filter { it.user.sdkUserId == sdkUserId }.forEach { it.user.alias = alias } }
        _setAlias.tryEmit(sdkUserId to alias)
    }

    fun notifyLatestMessageDeleted(summary: String, sdkUserId: String) {
        changeFriends { filter { it.user.sdkUserId == sdkUserId }.forEach { it.messageInboxInfo.summary = summary } }
    }

    fun setDraft(sdkUserId: String, text: String) {
        synchronized(friends) { drafts[sdkUserId] = text }
        changeFriends { filter { it.user.sdkUserId == sdkUserId }.forEach { it.hasDraft = text.isNotEmpty() } }
    }

    fun getDraft(sdkUserId: String): String = synchronized(friends) { drafts[sdkUserId].orEmpty() }

    /** Fetches the emoji panel once. */
    fun fetchEmojiGroup() {
        if (emojiGroup.list.isNotEmpty()) return
        RelationApi.fetchEmojiList(object : TapTapCallback<EmojiGroup> {
            override fun onSuccess(result: EmojiGroup) {
                emojiGroup = result
            }

            override fun onFail(exception: TapTapException) {
                logError("fetchEmojiList failed", exception)
            }
        })
    }

    /** Puts the emoji first among the recently used, keeping at most maxCount. */
    fun addUsedEmoji(emoji: Emoji, maxCount: Int) {
        recentUsedEmoji.removeAll { it.id == emoji.id }
        recentUsedEmoji.add(0, emoji)
        while (recentUsedEmoji.size > maxCount) {
            recentUsedEmoji.removeAt(recentUsedEmoji.size - 1)
        }
    }
}
