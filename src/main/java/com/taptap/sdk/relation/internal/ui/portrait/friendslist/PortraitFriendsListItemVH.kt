/*
 * Caches the views of one row in the portrait friends list so an adapter can fill them on each
 * bind without repeated lookups. Each field is resolved once with requireViewById when the holder is
 * built, so the row layout must contain every referenced ID or construction fails at runtime.
 */
package com.taptap.sdk.relation.internal.ui.portrait.friendslist

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.taptap.sdk.relation.R

/**
 * Holds no state beyond these view references; which of them are shown or hidden is left to
 * whatever binds the row.
 */
internal class PortraitFriendsListItemVH(view: View) : RecyclerView.ViewHolder(view) {
    val friendAvatar: ImageView = view.requireViewById(R.id.portrait_friends_item_avatar)
    val friendName: TextView = view.requireViewById(R.id.portrait_friends_item_name)
    val gameStatusText: TextView = view.requireViewById(R.id.portrait_friends_item_game_status)
    val gamingIcon: ImageView = view.requireViewById(R.id.portrait_friends_item_gaming_icon)
    val onlineDot: ImageView = view.requireViewById(R.id.portrait_friends_item_online_dot)
    val draftText: TextView = view.requireViewById(R.id.portrait_friends_item_draft)
    val historyMessage: TextView = view.requireViewById(R.id.portrait_friends_item_history_message)
    val muteIcon: ImageView = view.requireViewById(R.id.portrait_friends_item_mute)
    /**
     * Invite and chat are container views, so their children can be shown or hidden together by
     * toggling one view.
     */
    val inviteContainer: ViewGroup = view.requireViewById(R.id.portrait_friends_item_invite_container)
    val inviteIcon: ImageView = view.requireViewById(R.id.portrait_friends_item_invite_icon)
    val inviteText: TextView = view.requireViewById(R.id.portrait_friends_item_invite_text)
    val chatContainer: ViewGroup = view.requireViewById(R.id.portrait_friends_item_chat_container)
    val muteUnreadIcon: ImageView = view.requireViewById(R.id.portrait_friends_item_mute_unread_icon)
    val unreadCountText: TextView = view.requireViewById(R.id.portrait_friends_item_unread_count)
    val messageInfoContainer: ViewGroup =
        view.requireViewById(R.id.portrait_friends_item_message_container)
}
