/*
 * Robolectric tests of MessengerDataStore: fetching the whole friend list with its unread counts,
 * clearing those counts, and what the store's flows give a late collector. befriend seeds mutual
 * follows in RelationState, and fetchFriends asks the store to refetch and waits until
 * getFriendsList has the expected size. The second test collects friendsList and setAlias on an
 * unconfined dispatcher, so each emission is recorded as it happens, then changes an alias through
 * RelationApi and the store.
 */
package com.taptap.sdk.relation.internal.datastore

import com.taptap.sdk.SignedInSdk
import com.taptap.sdk.SignedInSdk.Companion.awaitMain
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.relation.internal.RelationApi
import com.taptap.sdk.relation.internal.model.FriendsListItem
import com.taptap.service.RelationState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MessengerDataStoreTest {
    private val sdk = SignedInSdk()

    /**
     * Each friend is added as a player and followed both ways.
     */
    private fun befriend(me: String, friends: List<String>) {
        for (friend in friends) {
            RelationState.addPlayer(friend, "Friend $friend")
            RelationState.follow(me, friend)
            RelationState.follow(friend, me)
        }
    }

    private fun fetchFriends(count: Int): List<FriendsListItem> {
        MessengerDataStore.fetchFriendsList()
        // The wait ends only at the expected size, so a list that is still filling does not end
        // it.
        return awaitMain { MessengerDataStore.getFriendsList().takeIf { it.size == count } }
    }

    @Test
    fun fetchesEveryPageOfFriendsAndTheUnreadCountsThatMarkingReadClears() {
        val me = sdk.signIn("Paged Reader").unionId
        // Twelve friends, all of whom must arrive through fetchFriendsList.
        val friends = (1..12).map { "paged-$it" }
        befriend(me, friends)
        // The fan follows this player without being followed back, so is not in the friend list
        // but does count: 12 friends plus the fan give a follow count of 13.
        RelationState.addPlayer("paged-fan", "Fan")
        RelationState.follow("paged-fan", me)
        // paged-7 sends hi 0 then hi 1, so its inbox has 2 unread and the summary hi 1.
        repeat(2) { RelationState.send("paged-7", me, "", "hi $it", "", JsonObject(emptyMap()), "") }

        val list = fetchFriends(12)

        // The friend with unread messages comes first in the list.
        assertEquals("paged-7", list.first().user.sdkUserId)
        assertEquals(2, list.first().messageInboxInfo.unreadCount)
        assertEquals("hi 1", list.first().messageInboxInfo.summary)
        assertEquals(friends.toSet(), list.map { it.user.sdkUserId }.toSet())
        assertEquals(2, awaitMain { MessengerDataStore.unreadMessageCount.value.takeIf { it > 0 } })
        assertEquals(13, awaitMain { MessengerDataStore.followCount.value.takeIf { it > 0 } })

        // Clears paged-7's unread messages and marks the new follows read; the wait checks
        // RelationState until both entries are gone.
        RelationApi.clearUnread("paged-7")
        RelationApi.markAsRead()
        awaitMain { (me to "paged-7").takeIf { it !in RelationState.unread && me !in RelationState.newFollowers } }
        fetchFriends(12)
        // After a fresh fetch both counters drop to 0.
        awaitMain { MessengerDataStore.followCount.value.takeIf { it == 0 && MessengerDataStore.unreadMessageCount.value == 0 } }
    }

    @Test
    fun aLateCollectorGetsTheLatestListThenLaterChangesSuchAsANewAlias() {
        val me = sdk.signIn("Alias Setter").unionId
        befriend(me, listOf("alias-friend"))
        fetchFriends(1)
        val lists = mutableListOf<List<FriendsListItem>>()
        val aliases = mutableListOf<Pair<String, String>>()
        // The collector starts only after the fetch, yet must still receive the current list.
        CoroutineScope(Dispatchers.Unconfined).launch { MessengerDataStore.friendsList.collect { lists.add(it) } }
        CoroutineScope(Dispatchers.Unconfined).launch { MessengerDataStore.setAlias.collect { aliases.add(it) } }
        // The collector got the latest list at once: a single list holding only alias-friend.
        assertEquals("alias-friend", lists.single().single().user.sdkUserId)

        var saved = false
        // The alias is saved through the API, and onSuccess then pushes it into the store.
        RelationApi.setAlias("alias-friend", "Bestie", object : TapTapCallback<Unit> {
            override fun onSuccess(result: Unit) {
                MessengerDataStore.updateAlias("alias-friend", "Bestie")
                saved = true
            }

            override fun onFail(exception: TapTapException) = throw exception
        })
        awaitMain { saved.takeIf { it } }

        // setAlias emitted once, with the friend and the new alias; the collected list and a fresh
        // fetch both carry that alias too.
        assertEquals(listOf("alias-friend" to "Bestie"), aliases)
        assertEquals("Bestie", lists.last().single().user.alias)
        assertEquals("Bestie", fetchFriends(1).single().user.alias)
    }
}
