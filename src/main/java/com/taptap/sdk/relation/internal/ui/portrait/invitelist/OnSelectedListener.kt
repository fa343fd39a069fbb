/*
 * Callback for selection changes in the invite screens; both methods have empty default bodies, so
 * implementers override only what they need.
 */
package com.taptap.sdk.relation.internal.ui.portrait.invitelist

import com.taptap.sdk.relation.internal.model.FriendsListItem

internal interface OnSelectedListener {
    fun onSelected(
        friend: FriendsListItem,
        isEmpty: Boolean = false,
        isSearching: Boolean = false
    ) {
    }

    fun onUnselected(
        friend: FriendsListItem,
        isEmpty: Boolean = false,
        isSearching: Boolean = false
    ) {
    }
}
