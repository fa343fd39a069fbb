/*
 * The follow and unfollow buttons of the new-followers list.
 */
package com.taptap.sdk.relation.internal

import com.taptap.sdk.relation.internal.model.FriendsApplyListItem

interface FriendsFollowActionCallback {
    fun onFollowUser(user: FriendsApplyListItem)

    fun onUnfollowUser(user: FriendsApplyListItem)
}
