/*
 * Refreshes the landscape friends list, switching between the empty-state tips and the chat view
 * by list emptiness.
 */
package com.taptap.sdk.relation.internal.ui.landscape

import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.relation.internal.model.FriendsListItem

internal class UpdateFriendsList(private val fragment: LandscapeMessengerFragment) {

    suspend operator fun invoke(list: List<FriendsListItem>) {
        // While a search is active, the incoming list is dropped and nothing in the views changes.
        if (fragment.binding.landscapeFriendsListView.isSearching()) return
        // An empty list shows tips of type 1 and hides the chat view, yet the friends list still
        // receives it.
        if (list.isEmpty()) {
            fragment.binding.landscapeChatEmptyTipsView.setTipsType(1)
            fragment.binding.landscapeChatEmptyTipsView.show()
            fragment.binding.landscapeChatView.gone()
            fragment.binding.landscapeFriendsListView.updateFriendsList(list)
        } else {
            fragment.binding.landscapeChatEmptyTipsView.hide()
            fragment.binding.landscapeChatView.visible()
            fragment.binding.landscapeFriendsListView.updateFriendsList(list)
        }
    }
}
