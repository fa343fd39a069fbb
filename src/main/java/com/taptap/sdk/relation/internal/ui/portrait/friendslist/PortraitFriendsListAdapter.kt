/*
 * Rows of the portrait friends list: avatar, name (the alias or name that matched a search), game
 * or online status, draft tag, latest message, mute icon, unread count (a dot when muted) and the
 * invite button. A tap on a row opens the chat; a tap on invite sends a game invite. Realtime
 * messages and mute changes, already applied to the cached friends, rebind the friend's row.
 */
package com.taptap.sdk.relation.internal.ui.portrait.friendslist

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.base.BaseAdapter
import com.taptap.sdk.relation.internal.extensions.getName
import com.taptap.sdk.relation.internal.extensions.getTrackMessageType
import com.taptap.sdk.relation.internal.model.FriendsListItem
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.model.RealtimeChatMessage
import com.taptap.sdk.relation.internal.model.RealtimeMuteMessage
import com.taptap.sdk.relation.internal.model.formatUnreadCount
import com.taptap.sdk.relation.internal.track.InvitePlaySendBtnSendFailEvent
import com.taptap.sdk.relation.internal.track.InvitePlaySendBtnSendSuccessEvent

/**
 * Binds a fresh view for each row from dataSet plus two bits of local state: the search keyword
 * and the ids already invited. Taps go out through OnFriendsInteractCallback, and the host reports
 * the outcome back through onInvited or onInviteFail.
 */
internal class PortraitFriendsListAdapter(fragment: Fragment) :
    BaseAdapter<FriendsListItem, PortraitFriendsListItemVH>(fragment) {

    /**
     * Receives chat and invite taps; while it is unset, taps do nothing.
     */
    private var interactCallback: OnFriendsInteractCallback? = null

    /** The search keyword the rows were filtered by; empty outside a search. */
    private var searchKeyword = ""

    /** Friends invited from this list; their invite button stays off. */
    private val invitedIds = mutableSetOf<String>()

    fun setInteractCallback(callback: OnFriendsInteractCallback) {
        interactCallback = callback
    }

    /**
     * A plain list ends search mode, so rows go back to the name from getName.
     */
    override fun setData(list: List<FriendsListItem>) {
        searchKeyword = ""
        super.setData(list)
    }

    /**
     * The keyword is kept so that each bound row shows whichever of its alias or name contains it.
     */
    fun setSearchData(list: List<FriendsListItem>, keyword: String) {
        super.setData(list)
        searchKeyword = keyword
    }

    override fun getItemCount(): Int = dataSet.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PortraitFriendsListItemVH =
        PortraitFriendsListItemVH(
            LayoutInflater.from(parent.context).inflate(R.layout.item_portrait_friends_list, parent, false)
        )

    override fun onBindViewHolder(holder: PortraitFriendsListItemVH, position: Int) {
        val item = dataSet[position]
        Glide.with(holder.itemView.context).load(item.user.avatar).circleCrop().into(holder.friendAvatar)
        // The alias is tested first, so it wins when both match. Example: keyword "ann", alias
        // "Annie", name "Bob" shows "Annie". With no search, or no match, getName decides.
        holder.friendName.text = when {
            searchKeyword.isNotEmpty() && item.user.alias.contains(searchKeyword, true) -> item.user.alias
            searchKeyword.isNotEmpty() && item.user.name.contains(searchKeyword, true) -> item.user.name
            else -> item.getName()
        }
        val label = item.activityStatus.label
        // Label type 1 shows the status text with the gaming icon, and type 2 shows it with the
        // online dot. Any other type hides all three.
        if (label.type == 1 || label.type == 2) {
            holder.gameStatusText.visible()
            holder.gameStatusText.text = label.text
            if (label.type == 1) holder.gamingIcon.visible() else holder.gamingIcon.gone()
            if (label.type == 2) holder.onlineDot.visible() else holder.onlineDot.gone()
        } else {
            holder.gameStatusText.gone()
            holder.gamingIcon.gone()
            holder.onlineDot.gone()
        }
        if (item.hasDraft) holder.draftText.visible() else holder.draftText.gone()
        holder.historyMessage.text = item.messageInboxInfo.summary
        val inbox = item.messageInboxInfo
        if (inbox.isMute) holder.muteIcon.visible() else holder.muteIcon.gone()
        // Both unread views are reset because holders are reused; without this a recycled row
        // could keep an old badge.
        holder.muteUnreadIcon.gone()
        holder.unreadCountText.gone()
        // A muted chat shows only a dot and an unmuted one shows the formatted count. No unread
        // messages shows neither.
        if (inbox.unreadCount > 0) {
            if (inbox.isMute) {
                holder.muteUnreadIcon.visible()
            } else {
                holder.unreadCountText.visible()
                holder.unreadCountText.text = inbox.unreadCount.formatUnreadCount()
            }
        }
        // invitedIds outlives setData, so an invited friend's button stays disabled and at half
        // opacity on every later bind.
        val invited = item.user.sdkUserId in invitedIds
        holder.inviteContainer.isEnabled = !invited
        holder.inviteContainer.isClickable = !invited
        holder.inviteContainer.alpha = if (invited) 0.5f else 1f
        // The button is disabled before the callback so a second tap cannot send again; by the
        // callback's contract, the callback enables it again on failure. bindingAdapterPosition is
        // read at tap time, after any moves.
        holder.inviteContainer.setOnClickListener {
            holder.inviteContainer.isEnabled = false
            holder.inviteContainer.isClickable = false
            interactCallback?.onInvite(item, holder.bindingAdapterPosition, holder.inviteContainer)
        }
        // Both the whole row and the chat area open the chat.
        holder.itemView.setOnClickListener { interactCallback?.onChatting(item) }
        holder.chatContainer.setOnClickListener { interactCallback?.onChatting(item) }
    }

    /** The invite to friend was sent as the messages in list. */
    fun onInvited(friend: FriendsListItem, position: Int, list: List<MessageItem>) {
        // Recording the id makes each later bind of this friend's row show the button as invited.
        invitedIds.add(friend.user.sdkUserId)
        // One success event is sent per message that carried the invite.
        list.forEach {
            InvitePlaySendBtnSendSuccessEvent.Builder()
                .action("messageSendSuccess")
                .page(PAGE)
                .objectType("invite_play_btn")
                .putExtras("invite_sdk_user_id", friend.user.sdkUserId)
                .putExtras("message_type", it.getTrackMessageType())
                .putExtras("message_id", it.messageId)
                .putExtras("game_id", TapRelationInternal.tapAppId)
                .build()
                .submit()
        }
        // The friend is looked up again because the rows may have changed since the tap; the
        // tapped position is the fallback. Example: tapped at 3, now at 0, so row 0 is redrawn.
        val index = dataSet.indexOfFirst { it.user.sdkUserId == friend.user.sdkUserId }
        notifyItemChanged(if (index >= 0) index else position)
    }

    /**
     * Only reports the failure: invitedIds is untouched, and re-enabling the button is left to the
     * callback.
     */
    fun onInviteFail(message: String?, keyword: String, userIds: List<String>, sendId: String) {
        InvitePlaySendBtnSendFailEvent.Builder()
            .action("messageSendFail")
            .page(PAGE)
            .objectType("invite_play_btn")
            .putArgs("failed_reason", message ?: "")
            .putExtras("invite_sdk_user_id", userIds.joinToString(","))
            .putExtras("search_keyword", keyword)
            .putExtras("message_type", "message_invite_game_online")
            .putExtras("send_message_id", sendId)
            .putExtras("game_id", TapRelationInternal.tapAppId)
            .build()
            .submit()
    }

    fun onRealtimeMessageReceived(message: RealtimeChatMessage) {
        // The row whose sdkUserId equals the thread id is redrawn; if none matches, nothing is
        // redrawn.
        notifyFriendChanged(message.thread.threadId)
    }

    fun onRealtimeMuteMessageReceived(message: RealtimeMuteMessage) {
        // The flag is written into the cached friend before the redraw, so the bind reads the new
        // state. An unknown sender changes nothing.
        dataSet.firstOrNull { it.user.sdkUserId == message.senderId }?.messageInboxInfo?.isMute = message.isMute
        notifyFriendChanged(message.senderId)
    }

    /**
     * An index of -1 means the friend is not in the shown rows, so nothing is notified.
     */
    private fun notifyFriendChanged(sdkUserId: String) {
        val index = dataSet.indexOfFirst { it.user.sdkUserId == sdkUserId }
        if (index >= 0) notifyItemChanged(index)
    }

    /**
     * Rows of this list send no exposure event.
     */
    override fun trackItemExposure(position: Int, data: FriendsListItem) {}

    private companion object {
        /**
         * The page name both invite events report.
         */
        const val PAGE = "friend_and_message_list"
    }
}
