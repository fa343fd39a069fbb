/*
 * Told which friend was picked in the landscape friends list.
 */
package com.taptap.sdk.relation.internal.ui.landscape.friendslist

import com.taptap.sdk.relation.internal.model.FriendsListItem

internal interface FriendsItemSelectedListener {
    fun onFriendsSelected(item: FriendsListItem)
}
