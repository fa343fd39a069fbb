/*
 * Callback for selection changes from both list adapters; both methods default to no-ops, so
 * implementers override only what they need.
 */
package com.taptap.sdk.relation.internal.ui.landscape.invitelist

import com.taptap.sdk.relation.internal.model.FriendsListItem

internal interface OnSelectedListener {
    fun onSelected(friend: FriendsListItem, isEmpty: Boolean = false, isSearching: Boolean = false) {}
    fun onUnselected(friend: FriendsListItem, isEmpty: Boolean = false, isSearching: Boolean = false) {}
}
