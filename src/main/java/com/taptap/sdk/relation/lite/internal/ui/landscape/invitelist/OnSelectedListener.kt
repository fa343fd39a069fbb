/*
 * Callback for friend selection changes in the landscape invite list; both methods default to
 * doing nothing, so implementers override only what they need.
 */
package com.taptap.sdk.relation.lite.internal.ui.landscape.invitelist

import com.taptap.sdk.relation.lite.internal.model.FriendsListItem

/** @suppress */
internal interface OnSelectedListener {
  fun onSelected(friend: FriendsListItem, lastOne: Boolean = false, isSearching: Boolean = false) {}
  fun onUnselected(friend: FriendsListItem, lastOne: Boolean = false, isSearching: Boolean = false) {}
}
