/*
 * The actions of a row of the portrait friends list: invite the friend to the game, or open the
 * chat with the friend.
 */
package com.taptap.sdk.relation.internal.ui.portrait.friendslist

import android.view.ViewGroup
import com.taptap.sdk.relation.internal.model.FriendsListItem

internal interface OnFriendsInteractCallback {
    /** inviteContainer is disabled while the invite is sent; the callback enables it again on failure. */
    fun onInvite(friend: FriendsListItem, position: Int, inviteContainer: ViewGroup)

    fun onChatting(friend: FriendsListItem)
}
