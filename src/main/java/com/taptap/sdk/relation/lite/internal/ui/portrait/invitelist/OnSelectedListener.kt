/*
 * Callback for friend selection changes in the portrait invite list; both methods default to
 * no-ops, and lastOne and isSearching default to false.
 */
package com.taptap.sdk.relation.lite.internal.ui.portrait.invitelist

import com.taptap.sdk.relation.lite.internal.model.FriendsListItem

/** @suppress */
internal interface OnSelectedListener {
  fun onSelected(friend: FriendsListItem, lastOne: Boolean = false, isSearching: Boolean = false) {}
  fun onUnselected(friend: FriendsListItem, lastOne: Boolean = false, isSearching: Boolean = false) {}
}
