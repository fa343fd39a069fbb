/*
 * The collectors LandscapeMessengerFragment hands to its flows: each feeds the flow's values to
 * the handler class or function written for that flow.
 */
package com.taptap.sdk.relation.internal.ui.landscape

import com.taptap.sdk.relation.internal.model.ChatMessageList
import com.taptap.sdk.relation.internal.model.FriendsFollowItem
import com.taptap.sdk.relation.internal.model.FriendsListItem
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.model.RealtimeChatMessage
import com.taptap.sdk.relation.internal.model.RealtimeMuteMessage

/** Opens the chat with the picked friend: the view model's currentChattingFriend loads it. */
internal suspend fun selectedFriendChat(fragment: LandscapeMessengerFragment, item: FriendsListItem) =
    fragment.emitChattingFriend(item)

/**
 * Built without a handler object: each value goes straight to the fragment method, so nothing is
 * kept between values.
 */
internal fun chatMessageListCollector(fragment: LandscapeMessengerFragment): suspend (ChatMessageList) -> Unit =
    { fragment.showChatMessages(it) }

internal fun currentChattingFriendCollector(fragment: LandscapeMessengerFragment): suspend (FriendsListItem) -> Unit =
    { fragment.showFriendMessages(it) }

/**
 * The AppendMessageItem is built once, when the collector is made, and the same instance is called
 * for every emitted message; any state it holds lasts for the whole collection.
 */
internal fun appendMessageCollector(fragment: LandscapeMessengerFragment): suspend (MessageItem) -> Unit =
    AppendMessageItem(fragment).let { handler -> { handler(it) } }

internal fun appendMessageListCollector(fragment: LandscapeMessengerFragment): suspend (List<MessageItem>) -> Unit =
    AppendMessageList(fragment).let { handler -> { handler(it) } }

/**
 * One AppendHistoryMessages instance serves every history page the flow emits, in the order they
 * arrive.
 */
internal fun appendHistoryMessageListCollector(fragment: LandscapeMessengerFragment): suspend (ChatMessageList) -> Unit =
    AppendHistoryMessages(fragment).let { handler -> { handler(it) } }

/**
 * One UpdateFriendsList instance handles each list the flow emits; a fresh collector gets a fresh
 * handler.
 */
internal fun friendsListCollector(fragment: LandscapeMessengerFragment): suspend (List<FriendsListItem>) -> Unit =
    UpdateFriendsList(fragment).let { handler -> { handler(it) } }

/**
 * The HandleRealtimeMessage instance lives as long as this collector and sees every realtime chat
 * push the flow passes on.
 */
internal fun realtimeReceivedMessageCollector(fragment: LandscapeMessengerFragment): suspend (RealtimeChatMessage) -> Unit =
    HandleRealtimeMessage(fragment).let { handler -> { handler(it) } }

internal fun realtimeMuteMessageCollector(fragment: LandscapeMessengerFragment): suspend (RealtimeMuteMessage) -> Unit =
    HandleRealtimeMute(fragment).let { handler -> { handler(it) } }

/**
 * The pair is handed to applyFriendAlias unchanged; the fragment decides which element is the id
 * and which the alias.
 */
internal fun setAliasCollector(fragment: LandscapeMessengerFragment): suspend (Pair<String, String>) -> Unit =
    { fragment.applyFriendAlias(it) }

internal fun unfollowResultCollector(fragment: LandscapeMessengerFragment): suspend (FriendsFollowItem) -> Unit =
    { fragment.onFollowCancelled(it) }

/**
 * Each new follow count replaces the shown value through updateFollowCount; no handler state is
 * kept.
 */
internal fun followCountCollector(fragment: LandscapeMessengerFragment): suspend (Int) -> Unit =
    { fragment.updateFollowCount(it) }
